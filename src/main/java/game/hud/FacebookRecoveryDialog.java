/*
 * Explains, in Indonesian when the language index is 1 and in English otherwise, that save data is
 * no longer kept on Facebook and how to get a recovery code by email. An Enter Code button opens a
 * native text prompt, and the typed code is posted to the game server. A no_data reply sends
 * RESULT_NO_DATA, and any other successful reply is parsed into MenuSettings and stored as save
 * data before RESULT_RECOVERED is sent. Error statuses, failures and cancellations are only
 * logged.
 */
package game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;
import java.util.Map;

import p8.MenuSettings;
import app.events.IdGenerator;
import app.game4.ButtonFactory;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.screen.UiUtils;
import com.ralronix.poconghunter3.GamePrefs;
import com.ralronix.poconghunter3.NativeBridge;

public class FacebookRecoveryDialog extends Dialog {
    public static final int RESULT_RECOVERED = IdGenerator.nextId();
    public static final int RESULT_NO_DATA = IdGenerator.nextId();

    public FacebookRecoveryDialog() {
        // The dialog is non-compact at 700 by 500, with a close button that sends RESULT_CLOSE.
        super("facebook", 700f, 500f, false);
        addCloseButton();

        Actor title = UiUtils.createWrappedLabel(GameSettings.languageTable.getLanguageIndex() == 1 ? "Pocong Hunter 3 sudah tidak menggunakan facebook untuk menyimpan data, silakan login dengan google.\n\nNamun jika anda memiliki data di facebook, silakan kirim email ke support@studio.example untuk mendapatkan kode recovery data secara manual, tuliskan akun facebook anda di email." : "Pocong HUnter 3 no longer using facebook to save data, please using google instead.\n\nHowever if you already have the data on facebook, kindly send email to support@studio.example to get the manual recovery code, write your facebook account in the email", Fonts.buttonFont, Color.BLACK, 585);
        addActor(title);
        title.setX(getWidth() / 2 - title.getWidth() / 2);
        // The text is wrapped at 585 wide, with its top edge 90 below the dialog top.
        title.setY(getHeight() - 90, Align.top);
        Actor enterButton = ButtonFactory.createPrimaryButton("Enter Code");
        addActor(enterButton);
        enterButton.setX(getWidth() / 2, Align.center);
        enterButton.setY(80);
        enterButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Cancelling the prompt does nothing, so only a confirmed entry starts a request.
                Input.TextInputListener tiw = new Input.TextInputListener() {
                    @Override
                    public void input(String text) {
                        requestRecovery(text);
                    }

                    @Override
                    public void canceled() {
                    }
                };
                Gdx.input.getTextInput(tiw, "Enter Code", "", "");
            }
        });
    }

    /**
     * Sends a form-encoded POST with cmd set to 5 and the trimmed code as fbid. The server base
     * comes from the game.server system property, with a built-in default, and a fixed path is
     * appended to it.
     */
    private void requestRecovery(String text) {
        Map parameters = new HashMap<String, String>();
        parameters.put("cmd", "5");
        parameters.put("fbid", text.trim());
        Net.HttpRequest httpServerSideRequest = new Net.HttpRequest(Net.HttpMethods.POST);
        String webUrlString = System.getProperty("game.server", "https://studio.example") + "/pocong3/fb/index.php";
        httpServerSideRequest.setUrl(webUrlString);
        httpServerSideRequest.setContent(HttpParametersUtils.convertHttpParameters(parameters));

        Gdx.net.sendHttpRequest(httpServerSideRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                String result = httpResponse.getResultAsString().trim();
                // An error status is a failure, as below: its body is no save.
                if (httpResponse.getStatus().getStatusCode() >= 400) {
                    System.out.println("failed " + httpResponse.getStatus().getStatusCode());
                    return;
                }
                // The answer is handled on the render thread, which owns the preferences and the
                // dialog's listeners.
                Gdx.app.postRunnable(() -> {
                    if (result.equals("no_data")) {
                        notifyIndex(RESULT_NO_DATA);
                    } else {
                        // The parsed saveString becomes the stored save data and the logged-in
                        // flag is cleared, then a link named with the typed code is opened.
                        MenuSettings settings = new MenuSettings(result);
                        GamePrefs.getInstance().setFbData(settings.saveString);
                        GamePrefs.getInstance().setFbLoggedIn(false);
                        NativeBridge.getInstance().openLink("fb_recovery_" + text);
                        notifyIndex(RESULT_RECOVERED);
                    }
                });
            }

            // Transport failures reach no listener, so the caller gets no result for them.
            @Override
            public void failed(Throwable t) {
                System.out.println("failed " + t.getMessage());
            }

            @Override
            public void cancelled() {
                System.out.println("canceled");
            }
        });
    }
}
