/*
 * Inflates the screen-control binding with attachToParent false, because the fragment manager adds
 * the returned root to the container itself; no binding reference is kept.
 */
package home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import viewbinding.ScreenControlViewBinding

/**
 * MainActivity's Home page: the screen-control page.
 */
class HomeViewFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = ScreenControlViewBinding.inflate(inflater, container, false).root
}
