package unnamed;

/**
 * Script run in the TikTok page of WebViewActivity: hands the source of the page's first video
 * element to the JsObje bridge (getTk).
 */
public class InjectScripts {
    public static final String TIKTOK_JS = "javascript:(function(){"
            + "var v=document.querySelector('video');"
            + "if(!v){return;}"
            + "var s=v.currentSrc||v.src;"
            + "if(!s){var so=v.querySelector('source');if(so){s=so.src;}}"
            + "if(s){JsObje.getTk(s);}"
            + "})()";
}
