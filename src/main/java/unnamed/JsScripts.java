package unnamed;

/**
 * Script run in the Instagram page of DownloadingActivity: hands the page title and the source
 * of its first video element to the JsObje bridge (getUrl).
 */
public class JsScripts {
    public static final String INJECT_JS = "javascript:(function(){"
            + "var v=document.querySelector('video');"
            + "if(!v){return;}"
            + "var s=v.currentSrc||v.src;"
            + "if(!s){var so=v.querySelector('source');if(so){s=so.src;}}"
            + "if(s){JsObje.getUrl(document.title,s);}"
            + "})()";
}
