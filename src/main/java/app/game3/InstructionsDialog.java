/*
 * Builds a dialog with a fixed size of 500 by 420 and an empty title. It shows one wrapped block
 * of instruction text, centred horizontally near the top.
 */
package app.game3;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

import app.game2.GameFonts;
import app.screen.UiUtils;

public class InstructionsDialog extends DialogWindow {

    public InstructionsDialog() {
        super("", 500, 420);

        Actor list2 = UiUtils.createWrappedLabel("P E T U N J U K\n\nJalan pelan (setengah joystick) agar kunti yang sedang tidur tidak terbangun.\n\nGunakan tombol zoom di sebelah kanan layar agar pandangan menjadi lebih luas.\n\nBeberapa pintu membutuhkan kunci sesuai warnanya agar dapat terbuka.\n\nKumpulkan semua bintang dan temukan pintu keluar.\n\nSelamat bermain, semoga selamat sampai tujuan."
                , GameFonts.fontMedium, Color.BLACK, getWidth() - 80f);
        addActor(list2);
        list2.setX(getWidth() / 2, Align.center);
        // Y sets the label's bottom edge. Subtracting its height and 30 puts its top 30 units
        // below the window's top.
        list2.setY(getHeight() - list2.getHeight() - 30);

    }

}
