package base;

import androidx.fragment.app.Fragment;

/** The common base of the app's dashboard fragments. */
public class BaseFragment extends Fragment {
}
