// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), not served by any registry:
// SupportFragment, a plain androidx Fragment that SupportActivity shows and hides.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;

/**
 * A bare Fragment here, while the library's SupportFragment passes its lifecycle to a delegate and
 * adds navigation methods.
 */
public class SupportFragment extends Fragment implements ISupportFragment {
}
