package unnamed;

/** How the five-star rate dialog looks: texts, theme and layout direction. */
public class RateConfig {
    /** Title shown until a star is picked. */
    public CharSequence title;
    /** Submit button text before a star is picked and for one to four stars. */
    public int buttonTextRes;
    /** Submit button text for five stars (goes to the store). */
    public int fiveStarButtonTextRes;
    public boolean darkTheme;
    /** Right-to-left locale; without mirrorDefaultLayout the reversed layout is used. */
    public boolean rtl;
    public boolean mirrorDefaultLayout;
    /** Skips the dialog for Indonesian users. */
    public boolean hideForIndonesia;
    /** Set once the user has rated. */
    public boolean ratedFlag;
}
