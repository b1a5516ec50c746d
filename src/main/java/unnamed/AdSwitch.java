package unnamed;

/** The remote on/off switch for ads (on by default; the remote config can't be had). */
public class AdSwitch {

    public static boolean isEnabled() {
        return true;
    }
}
