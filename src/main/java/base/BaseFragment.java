package base;

import androidx.fragment.app.Fragment;

/**
 * Common base of the app's dial-pad fragments (the call-log tab and the in-call add-call pad).
 * They use only the Fragment API.
 */
public abstract class BaseFragment extends Fragment {
}
