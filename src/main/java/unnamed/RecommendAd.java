package unnamed;

/** One self-promotion entry (another app of the publisher). */
public class RecommendAd {
    public String packageName;
    public String marketUrl;
    public String appName;
    public String appDes;
    public String appIcon;
    public String action;
    public String appCover;
}
