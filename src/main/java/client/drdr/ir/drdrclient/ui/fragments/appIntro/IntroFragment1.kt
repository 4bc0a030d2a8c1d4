/*
 * Inflates its layout without attaching it to the container and leaves attaching to the fragment
 * manager. newInstance passes no arguments, so the slide holds no state and looks the same when
 * recreated.
 */
package client.drdr.ir.drdrclient.ui.fragments.appIntro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import client.drdr.ir.drdrclient.R

/**
 * Slide 1 of the first-run intro (IntroActivity.addSlide). The slide is only its layout.
 */
class IntroFragment1 : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.intro_fragment_1, container, false)
    }

    companion object {
        fun newInstance(): IntroFragment1 {
            return IntroFragment1()
        }
    }
}
