package com.dalralia;

import com.dalralia.activities.MainActivity;
import com.dalralia.fragments.HomeFragment;
import android.widget.GridView;
import org.junit.Test;
import static org.junit.Assert.*;

public class LoginTmpTest extends AppTestBase {
    @Test
    public void login() throws Exception {
        signUp("c@x.com", "pw1", 2, "Carl");
        MainActivity main = logIn("c@x.com", "pw1", 2);
        assertTrue(shown(main, R.id.app_framelayout) instanceof HomeFragment);
        GridView grid = main.findViewById(R.id.gv_categories);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
    }
}
