/*
 * Inflates its layout unattached for the fragment manager to add. newInstance gives no arguments,
 * so the slide has no state and is rebuilt the same way each time.
 */
package client.drdr.ir.drdrclient.ui.fragments.appIntro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import client.drdr.ir.drdrclient.R

/**
 * Slide 4 of the first-run intro (IntroActivity.addSlide). The slide is only its layout.
 */
class IntroFragment4 : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.intro_fragment_4, container, false)
    }

    companion object {
        fun newInstance(): IntroFragment4 {
            return IntroFragment4()
        }
    }
}
