package in.quavaria.learning;

import java.util.TimerTask;

class SliderTask extends TimerTask {

    final Dashboard_home_frag fragment;

    SliderTask(Dashboard_home_frag fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(() -> {
                // offset runs from 0 up to pagerItems.size() - 1 before wrapping. With 3 items,
                // the pager is set to 0, 1, 2 and then back to 0.
                if (fragment.offset < fragment.pagerItems.size()) {
                    fragment.sliderPager.setCurrentItem(fragment.offset);
                    fragment.offset++;
                } else {
                    fragment.offset = 0;
                    fragment.sliderPager.setCurrentItem(fragment.offset++);
                }
            });
        }
    }
}
