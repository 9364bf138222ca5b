// Stand-in for Flutter's activity (the engine is not rebuilt): onCreate builds the engine
// stand-in, keeps it in a and hands it to the hook z.
package i.a.c.a;

import android.app.Activity;
import android.os.Bundle;

import i.a.c.b.b;

public class e_2 extends Activity {
    public b a;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No view is attached; no Dart code runs.
        a = new b();
        z(a);
    }

    public void z(b flutterEngine) {}
}
