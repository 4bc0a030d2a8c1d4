// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), not served by any registry:
// SupportActivity on androidx fragments. Root fragments are added side by side and swapped with
// show/hide transactions; Back goes through onBackPressedSupport().
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class SupportActivity extends AppCompatActivity {

    /**
     * Adds every fragment to the container; only the one at showPosition stays visible.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment to = (Fragment) toFragments[i];
            ft.add(containerId, to, to.getClass().getName());
            if (i != showPosition)
                ft.hide(to);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows showFragment and hides hideFragment. The same fragment for both leaves it shown.
     */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        if (showFragment == hideFragment)
            return;
        getSupportFragmentManager().beginTransaction()
                .show((Fragment) showFragment)
                .hide((Fragment) hideFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back reaches the activity directly here, while the library first offers it to the
        // visible fragment's own onBackPressedSupport, which can consume it.
        onBackPressedSupport();
    }

    /**
     * What Back does: pops the fragment back stack, or leaves the activity.
     */
    public void onBackPressedSupport() {
        super.onBackPressed();
    }
}
