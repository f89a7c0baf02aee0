// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat, not served here).
// Everything it is used for comes from FragmentActivity and the platform Activity underneath
// (setContentView, getMenuInflater, options menus).
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
