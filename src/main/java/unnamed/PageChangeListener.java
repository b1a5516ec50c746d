package unnamed;

import androidx.viewpager.widget.ViewPager;

/** The home screen's page listener type: ViewPager's page-change callbacks. */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
