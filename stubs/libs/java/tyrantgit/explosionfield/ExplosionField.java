// Stand-in for the ExplosionField effect (tyrantgit.explosionfield): the exploded view shrinks and
// fades out; the particle art is left out.
package tyrantgit.explosionfield;

import android.app.Activity;
import android.view.View;

public class ExplosionField {

    private ExplosionField() {
    }

    public static ExplosionField attach2Window(Activity activity) {
        return new ExplosionField();
    }

    public void explode(View view) {
        view.animate().setDuration(150).scaleX(0f).scaleY(0f).alpha(0f).start();
    }
}
