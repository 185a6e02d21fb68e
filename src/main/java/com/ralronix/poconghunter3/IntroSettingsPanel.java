/*
 * Builds a modal settings overlay: a dimmed backdrop, a fixed-size dialog with a column of tab
 * buttons on the right, and a content group that each show method clears and refills. Tab clicks
 * go through selectTab, which skips the tab already selected and calls one of four view builders.
 * A hidden hit area over the version label opens a debug view that posts a tag and the exported
 * preferences over HTTP. Builders record the view on screen in currentTab (1 settings, 2 controls,
 * 3 account, 4 credits, 0 debug), and these numbers differ from the 0..3 tab indices. Callers
 * outside the class reach refreshAccountTab and onReceiveSaveData, and both act only when
 * currentTab is 3; option clicks write to GamePrefs and then rebuild the view so it shows the
 * stored value.
 */
package com.ralronix.poconghunter3;

import app.events.IdGenerator;
import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.game4.CreditsScroller;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.SoundManager;
import app.screen.ImageFactory;
import app.screen.TweenManager;
import app.screen.UiUtils;
import p8.MenuSettings;
import app.widgets.FrameButton;
import app.widgets.LinkLabel;
import game.hud.CheckBoxWidget;
import game.hud.Dialog;
import game.hud.FacebookRecoveryDialog;
import game.level.ColorPanel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.HashMap;
import java.util.Map;

public class IntroSettingsPanel extends NotifyingGroup {
    /**
     * Event ids passed to notifyIndex: the close button and refreshAccountTab send CLOSE_EVENT,
     * and the controls view's customize button sends CUSTOMIZE_EVENT.
     */
    public static final int CLOSE_EVENT = IdGenerator.nextId();
    public static final int CUSTOMIZE_EVENT = IdGenerator.nextId();

    /**
     * Id of the view now on screen: 1 settings, 2 controls, 3 account, 4 credits, 0 debug. Each
     * builder sets it, and refreshAccountTab and onReceiveSaveData read it.
     */
    private int currentTab;
    /**
     * Holds the four tab FrameButtons in creation order, so entry i is tab i. Builders read an
     * entry's vertical center to place tabHighlight.
     */
    private final Array tabButtons = new Array();
    private TweenManager ticker = new TweenManager();
    /**
     * Last tab index handled by selectTab, used only to skip repeat clicks. Because it starts at
     * -1, the first click on any tab rebuilds that tab's view, the settings tab included.
     */
    private int selectedTab = -1;
    private Dialog window;
    /**
     * Holds every per-view actor. Each builder clears it first, so no view's actors survive a
     * switch.
     */
    private Group contentGroup;
    /**
     * Horizontal center of the content area left of the divider: (615 - 100) / 2 = 257.5. Labels
     * and buttons are centered on it.
     */
    private float contentCenterX;
    private final Image tabHighlight;
    /**
     * Texture behind the loaded profile picture, kept so the next load can dispose it first.
     */
    private Texture localPictureTexture;

    public IntroSettingsPanel(float width, float height) {
        setSize(width, height);
        // Full-size dim layer with alpha argument 0.7. It is added first so it draws beneath the
        // dialog and covers the screen behind.
        addActor(new ColorPanel(getWidth(), getHeight(), 0.7F));
        window = new Dialog("", 615.0F, 440.0F, false);
        addActor(window);
        window.setX(getWidth() / 2.0F - window.getWidth() / 2.0F);
        // The dialog is centered vertically and then raised 20 px, which leaves room below for the
        // policy link placed under the window.
        window.setY(getHeight() / 2.0F - window.getHeight() / 2.0F + 20.0F);
        window.moveTitle(110.0F);
        this.contentGroup = new Group();
        // The group is left at the window origin, so content positions in every view are window
        // coordinates.
        this.contentGroup.setTransform(false);
        window.addActor(contentGroup);
        // The vertical divider sits at x = 615 - 100 = 515 and splits content from the tab column.
        // Its 320 px height is centered and then dropped 25 px, giving y = 220 - 160 - 25 = 35.
        Image divider = new Image(new NinePatch(Atlases.guiAtlas.findRegion("ivt_v"), 1, 1, 6, 6));
        divider.setSize(2.0F, 320.0F);
        window.addActor(divider);
        divider.setX(window.getWidth() - 100.0F);
        divider.setY(window.getHeight() / 2.0F - divider.getHeight() / 2.0F - 25.0F);
        this.contentCenterX = (window.getWidth() - 100.0F) / 2.0F;
        // One shared highlight sits behind the current tab with its left edge on the divider;
        // builders move it only vertically.
        this.tabHighlight = new Image(new NinePatch(Atlases.guiAtlas.findRegion("ivt_btn_tab"), 2, 12, 12, 12));
        this.tabHighlight.setSize(75.0F, 67.0F);
        this.window.addActor(this.tabHighlight);
        this.tabHighlight.setX(divider.getX());
        // Tab centers start 60 px from the right edge (x 555) and 120 px below the top (y 320),
        // and step down 70 px for each visible tab.
        float tabRightX = this.window.getWidth() - 60.0F;
        float tabY = this.window.getHeight() - 120.0F;
        String[] tabNames = new String[]{"settings_tab_btn", "cont_tab_btn", "cloud_tab_btn", "credit_btn"};

        for (int i = 0; i < 4; ++i) {
            Image tabIcon = ImageFactory.atlasImage(Atlases.guiAtlas, tabNames[i]);
            this.window.addActor(tabIcon);
            tabIcon.setPosition(tabRightX - tabIcon.getWidth() / 2.0F, tabY - tabIcon.getHeight() / 2.0F);
            final FrameButton tabButton = new FrameButton(64.0F, 64.0F, false);
            this.window.addActor(tabButton);
            tabButton.setX(tabRightX - 30.0F);
            tabButton.setY(tabY - tabButton.getHeight() / 2.0F);
            tabButton.setTabIndex(i);
            tabButton.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    // The listener reads the index stored on the button, not the loop counter.
                    IntroSettingsPanel.this.selectTab(tabButton.getTabIndex());
                }
            });
            this.tabButtons.add(tabButton);
            // When the intro flag is off, the third tab is hidden and made untouchable, and tabY
            // is not lowered. The credits tab then takes its slot, so centers are 320, 250, 180
            // instead of 320, 250, 180, 110.
            if (tabNames[i].equals("cloud_tab_btn") && !GameSettings.showIntro) {
                tabIcon.setVisible(false);
                tabButton.setVisible(false);
                tabButton.setTouchable(Touchable.disabled);
            } else {
                tabY -= 70.0F;
            }
        }

        ImageButton closeButton = ButtonFactory.createImageButton("close_btn");
        // The close button is added to the panel rather than the window, so its coordinates are
        // panel coordinates taken from the window's right and top edges.
        addActor(closeButton);
        closeButton.setX(this.window.getRight() - 30.0F);
        closeButton.setY(this.window.getTop() - 66.0F);
        closeButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                IntroSettingsPanel.this.notifyIndex(IntroSettingsPanel.CLOSE_EVENT);
                SoundManager.getInstance().play("click");
            }
        });
        Actor versionLabel = UiUtils.createLabel("Version", Fonts.largeFont, Fonts.darkColor);
        this.window.addActor(versionLabel);
        versionLabel.setX(this.window.getWidth() - 90.0F);
        versionLabel.setY(50.0F);
        Actor versionValue = UiUtils.createLabel(GameSettings.versionName, Fonts.largeFont, Fonts.darkColor);
        this.window.addActor(versionValue);
        // getX(1) is the label's horizontal center; the value is centered under it and shifted 2
        // px right.
        versionValue.setX(versionLabel.getX(1) - versionValue.getWidth() / 2.0F + 2.0F);
        versionValue.setY(versionLabel.getY() - 20.0F);
        // Invisible hit area over the version label that opens the debug tab
        FrameButton debugButton = new FrameButton(100.0F, 50.0F, false);
        this.window.addActor(debugButton);
        // Align 1 centers the 100x50 hit area on the label's middle, and align 2 on setY puts the
        // area's top edge at the label's top. The area therefore covers the label and reaches down
        // over the version value.
        debugButton.setX(versionLabel.getX() + versionLabel.getWidth() / 2.0F, 1);
        debugButton.setY(versionLabel.getTop(), 2);
        debugButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                IntroSettingsPanel.this.showDebugTab();
            }
        });
        // The settings view is built directly without selectTab, so selectedTab stays -1 and a
        // click on the settings tab rebuilds it once more.
        this.showSettingsTab();
        final LinkLabel linkLabel = LinkLabel.create("Privacy Policy", Fonts.buttonFont, new Color(1791405311), new Color(915240191));
        addActor(linkLabel);
        linkLabel.setY(this.window.getY() - linkLabel.getHeight() - 10.0F);
        // The link is centered under the dialog, 10 px below its bottom edge.
        linkLabel.setX(this.window.getX() + this.window.getWidth() / 2.0F, 1);
        linkLabel.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://studio.example/privacy_policy.txt");
            }
        });
    }

    /**
     * Opens a recovery dialog centered on the panel. Its listener removes the dialog on close or
     * on success. On a no-data result it swaps the dialog for a 700x500 error dialog that shows a
     * localized wrong-code message and has its own close button.
     */
    private void showCodeDialog() {
        final FacebookRecoveryDialog dialog = new FacebookRecoveryDialog();
        this.addActor(dialog);
        dialog.setX(this.getWidth() / 2.0F - dialog.getWidth() / 2.0F);
        dialog.setY(this.getHeight() / 2.0F - dialog.getHeight() / 2.0F);
        final FacebookRecoveryDialog finalDialog = dialog;

        dialog.setListener(new Listener() {
            public void onValueChanged(int tag, int value) {
                if (tag == Dialog.RESULT_CLOSE) {
                    finalDialog.remove();
                } else if (tag == FacebookRecoveryDialog.RESULT_RECOVERED) {
                    finalDialog.remove();
                } else if (tag == FacebookRecoveryDialog.RESULT_NO_DATA) {
                    finalDialog.remove();
                    final Dialog errorDialog = new Dialog("Error", 700.0F, 500.0F, false);
                    IntroSettingsPanel.this.addActor(errorDialog);
                    errorDialog.setX(IntroSettingsPanel.this.getWidth() / 2.0F, 1);
                    errorDialog.setY(IntroSettingsPanel.this.getHeight() / 2.0F, 1);
                    // Language index 1 selects the Indonesian string and any other index gets
                    // English; the other views use the same pattern.
                    String message = GameSettings.languageTable.getLanguageIndex() == 1 ? "Kode Salah" : "Wrong Code";
                    Actor text = UiUtils.createLabel(message, Fonts.bodyFont, Color.BLACK);
                    errorDialog.addActor(text);
                    text.setX(errorDialog.getWidth() / 2.0F, 1);
                    text.setY(300.0F);
                    errorDialog.addCloseButton();
                    errorDialog.setListener(new Listener() {
                        public void onValueChanged(int tag, int value) {
                            if (tag == Dialog.RESULT_CLOSE) {
                                errorDialog.remove();
                            }

                        }
                    });
                }
            }
        });
    }

    private void addSectionTitle(float y, String title) {
        Actor label = UiUtils.createLabel(title, Fonts.bodyFont, Fonts.lightColor);
        this.contentGroup.addActor(label);
        label.setY(y);
        label.setX(46.0F);
        Actor line = ImageFactory.atlasImage(Atlases.guiAtlas, "horz_line");
        this.contentGroup.addActor(line);
        line.setX(label.getX());
        line.setY(label.getY() - 4.0F);
    }

    // Turns "yyyy-MM-dd ..." into "dd Mon yyyy"
    private String formatDate(String date) {
        // Only the text before the first space is used, split on '-'. For "yyyy-07-dd hh" the
        // parts are yyyy, 07 and dd, and the result is "dd Jul yyyy". Input with fewer than two
        // dashes throws ArrayIndexOutOfBoundsException here or at the return.
        String[] parts = date.split(" ")[0].split("-");
        String month = parts[1];
        int monthIndex;
        // Two-digit month strings map to 0..11. Anything else, such as "7" without its leading
        // zero, gives -1.
        switch (month) {
            case "01":
                monthIndex = 0;
                break;
            case "02":
                monthIndex = 1;
                break;
            case "03":
                monthIndex = 2;
                break;
            case "04":
                monthIndex = 3;
                break;
            case "05":
                monthIndex = 4;
                break;
            case "06":
                monthIndex = 5;
                break;
            case "07":
                monthIndex = 6;
                break;
            case "08":
                monthIndex = 7;
                break;
            case "09":
                monthIndex = 8;
                break;
            case "10":
                monthIndex = 9;
                break;
            case "11":
                monthIndex = 10;
                break;
            case "12":
                monthIndex = 11;
                break;
            default:
                monthIndex = -1;
                break;
        }

        // This switch has no default, so for -1 the month keeps the raw input string, and that
        // string appears unchanged in the result.
        switch (monthIndex) {
            case 0:
                month = "Jan";
                break;
            case 1:
                month = "Feb";
                break;
            case 2:
                month = "Mar";
                break;
            case 3:
                month = "Apr";
                break;
            case 4:
                month = "May";
                break;
            case 5:
                month = "Jun";
                break;
            case 6:
                month = "Jul";
                break;
            case 7:
                month = "Aug";
                break;
            case 8:
                month = "Sep";
                break;
            case 9:
                month = "Oct";
                break;
            case 10:
                month = "Nov";
                break;
            case 11:
                month = "Dec";
        }

        return parts[2] + " " + month + " " + parts[0];
    }

    /**
     * Loads the picture stored in the local file "fb_pp" as a 40x40 image. It returns null when
     * the file is missing or the texture cannot be built, and callers then fall back to a bundled
     * picture.
     */
    private Image loadLocalPicture() {
        Image image = null;
        FileHandle handle = Gdx.files.local("fb_pp");
        if (handle.exists()) {
            try {
                // The previous texture is disposed before the new load, so a failed load leaves
                // the field null rather than pointing at a disposed texture.
                if (this.localPictureTexture != null) {
                    this.localPictureTexture.dispose();
                    this.localPictureTexture = null;
                }
                this.localPictureTexture = new Texture(handle);
                image = new Image(this.localPictureTexture);
            } catch (GdxRuntimeException e) {
                return image;
            }

            try {
                image.setWidth(40.0F);
                image.setHeight(40.0F);
            } catch (GdxRuntimeException e) {
            }
        }

        return image;
    }

    /**
     * Tab indices 0..3 from the clicked button map to settings, controls, account and credits. A
     * repeat click on the selected tab does nothing, not even the click sound.
     */
    private void selectTab(int tab) {
        if (this.selectedTab != tab) {
            SoundManager.getInstance().play("click");
            this.contentGroup.clearChildren();
            if (tab == 0) {
                this.showSettingsTab();
            } else if (tab == 1) {
                this.showContinueTab();
            } else if (tab == 2) {
                this.showAccountTab();
            } else if (tab == 3) {
                this.showCreditsTab();
            }

            this.selectedTab = tab;
        }
    }

    /**
     * Posts a form-encoded body holding the trimmed tag and GamePrefs' formatted export. The
     * server base comes from the system property "game.server" when it is set. Responses and
     * failures are only printed to standard output, and nothing updates the UI.
     */
    private void sendDebugData(String tag) {
        Map params = new HashMap();
        params.put("tag", tag.trim());
        params.put("data", GamePrefs.getInstance().exportFormatted());
        Net.HttpRequest r = new Net.HttpRequest("POST");
        r.setUrl(System.getProperty("game.server", "https://studio.example") + "/pocong3/debug_data.php");
        r.setContent(HttpParametersUtils.convertHttpParameters(params));
        // libGDX calls these listener methods off the render thread. Any code added here that
        // touches actors must be passed back with Gdx.app.postRunnable.
        Gdx.net.sendHttpRequest(r, new Net.HttpResponseListener() {
            public void cancelled() {
                System.out.println("canceled");
            }

            public void failed(Throwable error) {
                System.out.println("failed " + error.getMessage());
            }

            public void handleHttpResponse(Net.HttpResponse response) {
                String resp = response.getResultAsString().trim();
                System.out.println("RESPONSE : " + resp);
            }
        });
    }

    /**
     * Builds the account view with currentTab 3 and the highlight on tab 2. When neither login
     * flag is set, it shows two login buttons. Otherwise it shows a wait message and a logout
     * button and sends event 7; the message stays until onReceiveSaveData rebuilds the content
     * while currentTab is still 3.
     */
    private void showAccountTab() {
        this.currentTab = 3;
        this.contentGroup.clearChildren();
        this.window.setTitle(GameSettings.languageTable.getText(19));
        this.tabHighlight.setY(((FrameButton) this.tabButtons.get(2)).getY(1) - this.tabHighlight.getHeight() / 2.0F);
        if (!GamePrefs.getInstance().isFbLoggedIn() && !GamePrefs.getInstance().isGoogleLoggedIn()) {
            // The prompt text id depends on whether loading has finished: 31 when done, 20 before.
            String text1 = GameSettings.loadingDone ? GameSettings.languageTable.getText(31) : GameSettings.languageTable.getText(20);
            Actor text1Actor = UiUtils.createLabel(text1, Fonts.bodyFont, Fonts.lightColor);
            this.contentGroup.addActor(text1Actor);
            text1Actor.setY(this.window.getHeight() - 140.0F);
            text1Actor.setX(this.contentCenterX - text1Actor.getWidth() / 2.0F);
            Actor text2Actor = UiUtils.createLabel(GameSettings.languageTable.getText(58), Fonts.buttonFont, Fonts.lightColor);
            this.contentGroup.addActor(text2Actor);
            text2Actor.setY(text1Actor.getY() - 60.0F);
            text2Actor.setX(this.contentCenterX - text2Actor.getWidth() / 2.0F);
            Actor fbLogin = ButtonFactory.createImageButton("fb_login_btn");
            this.contentGroup.addActor(fbLogin);
            fbLogin.setY(170.0F);
            fbLogin.setX(this.contentCenterX - fbLogin.getWidth() / 2.0F);
            // This login button opens the code-entry recovery dialog instead of sending an event
            // to GameController.
            fbLogin.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    IntroSettingsPanel.this.showCodeDialog();
                }
            });
            final ImageButton googleLogin = ButtonFactory.createImageButton("google_login_btn");
            this.contentGroup.addActor(googleLogin);
            googleLogin.setY(100.0F);
            googleLogin.setX(this.contentCenterX - googleLogin.getWidth() / 2.0F);
            googleLogin.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    // The button is disabled at once so repeat taps cannot send event 12 again.
                    // The next showAccountTab creates a fresh, touchable button.
                    googleLogin.setTouchable(Touchable.disabled);
                    GameController.iab.onEvent(12, null);
                }
            });
        } else {
            String message = GameSettings.languageTable.getLanguageIndex() == 1 ? "... Tunggu Bentar ..." : "... Please Wait ...";
            Actor textActor = UiUtils.createLabel(message, Fonts.bodyFont, Fonts.lightColor);
            this.contentGroup.addActor(textActor);
            textActor.setX(this.contentCenterX - textActor.getWidth() / 2.0F);
            textActor.setY(this.window.getHeight() - 140.0F);
            final Button logoutButton = ButtonFactory.createTertiaryButton("Logout");
            this.contentGroup.addActor(logoutButton);
            logoutButton.setY(136.0F);
            logoutButton.setX(this.contentCenterX - logoutButton.getWidth() / 2.0F);
            logoutButton.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    logoutButton.setTouchable(Touchable.disabled);
                    // After event 6 the view is rebuilt at once, and it chooses between the login
                    // and wait states from the flags as they stand at that moment.
                    GameController.iab.onEvent(6, null);
                    IntroSettingsPanel.this.showAccountTab();
                }
            });
            // Sent every time the logged-in state is built, including rebuilds from
            // refreshAccountTab and from the logout click.
            GameController.iab.onEvent(7, null);
        }
    }

    /**
     * Builds the controls view with currentTab 2 and the highlight on tab 1. Two 120x120 hit areas
     * over the keyboard and joystick pictures store control mode 0 or 1 and then rebuild the view.
     * The rebuild recenters the 156x130 highlight on the stored choice.
     */
    private void showContinueTab() {
        this.currentTab = 2;
        this.contentGroup.clearChildren();
        this.window.setTitle(GameSettings.languageTable.getText(18));
        this.tabHighlight.setY(((FrameButton) this.tabButtons.get(1)).getY(1) - this.tabHighlight.getHeight() / 2.0F);
        final Image highlight = new Image(new NinePatch(Atlases.guiAtlas.findRegion("hilite"), 10, 10, 10, 10));
        highlight.setSize(156.0F, 130.0F);
        this.contentGroup.addActor(highlight);
        Image keyboardButton = ImageFactory.image("images/cont_button.png");
        this.contentGroup.addActor(keyboardButton);
        // The keyboard picture's left edge is at x 75, and its center is 180 px below the window
        // top (y 260 for the 440 px window).
        keyboardButton.setPosition(75.0F, this.window.getHeight() - 180.0F - keyboardButton.getHeight() / 2.0F);
        FrameButton keyboardRectangle = new FrameButton(120.0F, 120.0F, false);
        this.contentGroup.addActor(keyboardRectangle);
        keyboardRectangle.setX(keyboardButton.getX(1) - keyboardRectangle.getWidth() / 2.0F);
        keyboardRectangle.setY(keyboardButton.getY(1) - keyboardRectangle.getHeight() / 2.0F);
        keyboardRectangle.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                GamePrefs.getInstance().setCtrl(0);
                SoundManager.getInstance().play("click");
                IntroSettingsPanel.this.showContinueTab();
            }
        });
        Actor keyboardLabel = UiUtils.createLabel(GameSettings.languageTable.getText(23), Fonts.buttonFont, Fonts.lightColor);
        this.contentGroup.addActor(keyboardLabel);
        keyboardLabel.setY(keyboardButton.getY() - 90.0F);
        keyboardLabel.setX(keyboardButton.getX(1) - keyboardLabel.getWidth() / 2.0F);
        Image joystick = ImageFactory.image("images/cont_js.png");
        this.contentGroup.addActor(joystick);
        // The joystick picture sits 240 px right of the keyboard picture and is centered on the
        // same horizontal line.
        joystick.setPosition(keyboardButton.getX() + 240.0F, keyboardButton.getY(1) - joystick.getHeight() / 2.0F);
        FrameButton joystickRectangle = new FrameButton(120.0F, 120.0F, false);
        this.contentGroup.addActor(joystickRectangle);
        // Uses keyboardRectangle's size; both areas are 120x120, so the position comes out the
        // same.
        joystickRectangle.setX(joystick.getX(1) - keyboardRectangle.getWidth() / 2.0F);
        joystickRectangle.setY(joystick.getY(1) - keyboardRectangle.getHeight() / 2.0F);
        joystickRectangle.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                GamePrefs.getInstance().setCtrl(1);
                SoundManager.getInstance().play("click");
                IntroSettingsPanel.this.showContinueTab();
            }
        });
        Actor joystickLabel = UiUtils.createLabel(GameSettings.languageTable.getText(24), Fonts.buttonFont, Fonts.lightColor);
        this.contentGroup.addActor(joystickLabel);
        joystickLabel.setY(joystick.getY() - 90.0F);
        joystickLabel.setX(joystick.getX(1) - joystickLabel.getWidth() / 2.0F);
        // Control mode 0 puts the highlight on the keyboard; any other stored value puts it on the
        // joystick.
        if (GamePrefs.getInstance().getCtrl() == 0) {
            highlight.setX(keyboardButton.getX(1) - highlight.getWidth() / 2.0F);
        } else {
            highlight.setX(joystick.getX(1) - highlight.getWidth() / 2.0F);
        }

        highlight.setY(keyboardButton.getY(1) - highlight.getHeight() / 2.0F);
        String text = GameSettings.languageTable.getLanguageIndex() == 1 ? "Ganti Ukuran" : "Customize";
        Actor customizeButton = ButtonFactory.createTextButton(text);
        this.contentGroup.addActor(customizeButton);
        customizeButton.setY(26.0F);
        // Align 1 centers the button horizontally at x 268.
        customizeButton.setX(268.0F, 1);
        customizeButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                IntroSettingsPanel.this.notifyIndex(IntroSettingsPanel.CUSTOMIZE_EVENT);
                SoundManager.getInstance().play("click");
            }
        });
    }

    /**
     * Builds the credits view with currentTab 4 and the highlight on tab 3. It holds one scroller
     * sized 495x320 (the window minus 120 each way) at (16, 40).
     */
    private void showCreditsTab() {
        this.currentTab = 4;
        this.contentGroup.clearChildren();
        this.window.setTitle(GameSettings.languageTable.getText(52));
        this.tabHighlight.setY(((FrameButton) this.tabButtons.get(3)).getY(1) - this.tabHighlight.getHeight() / 2.0F);
        CreditsScroller scroller = new CreditsScroller(this.window.getWidth() - 120.0F, this.window.getHeight() - 120.0F);
        scroller.setX(16.0F);
        scroller.setY(40.0F);
        this.contentGroup.addActor(scroller);
    }

    /**
     * Builds the settings view with currentTab 1 and the highlight on tab 0, using language-table
     * texts 17, 21 and 22 so a language change shows after the rebuild. The language flags sit at
     * x 54 and 184 on y 230, and a 120x80 highlight sits 6 px up and left of the active flag. The
     * sound section is 180 px lower, and a native-audio checkbox is added only while
     * GameSettings.paused is set.
     */
    private void showSettingsTab() {
        this.currentTab = 1;
        this.contentGroup.clearChildren();
        this.window.setTitle(GameSettings.languageTable.getText(17));
        this.tabHighlight.setY(((FrameButton) this.tabButtons.get(0)).getY(1) - this.tabHighlight.getHeight() / 2.0F);
        this.addSectionTitle(this.window.getHeight() - 120.0F, GameSettings.languageTable.getText(21));
        final Image langHighlight = new Image(new NinePatch(Atlases.guiAtlas.findRegion("hilite"), 10, 10, 10, 10));
        langHighlight.setSize(120F, 80F);
        this.contentGroup.addActor(langHighlight);

        final Image flagEn = ImageFactory.image("images/flag_en.png");
        this.contentGroup.addActor(flagEn);
        flagEn.setY(this.window.getHeight() - 120.0F - 90.0F);
        flagEn.setX(54.0F);
        flagEn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().play("click");
                // The rebuild that follows places the highlight again from
                // languageTable.getLanguageIndex() and reloads every label.
                GamePrefs.getInstance().setLanguage(0);
                langHighlight.setX(flagEn.getX() - 6.0F);
                IntroSettingsPanel.this.showSettingsTab();
            }
        });
        Actor enText = UiUtils.createLabel("English", Fonts.buttonFont, Fonts.lightColor);
        this.contentGroup.addActor(enText);
        enText.setY(flagEn.getY() - 29.0F);
        enText.setX(flagEn.getX(1) - enText.getWidth() / 2.0F);

        final Image flaugId = ImageFactory.image("images/flag_id.png");
        this.contentGroup.addActor(flaugId);
        flaugId.setY(flagEn.getY());
        flaugId.setX(184.0F);
        flaugId.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().play("click");
                GamePrefs.getInstance().setLanguage(1);
                langHighlight.setX(flaugId.getX() - 6.0F);
                IntroSettingsPanel.this.showSettingsTab();
            }
        });
        Actor idText = UiUtils.createLabel("Indonesia", Fonts.buttonFont, Fonts.lightColor);
        this.contentGroup.addActor(idText);
        idText.setY(flaugId.getY() - 29.0F);
        idText.setX(flaugId.getX(1) - idText.getWidth() / 2.0F);

        // Both flags share one y, so a single y serves either highlight position; only x depends
        // on the language.
        langHighlight.setY(flagEn.getY() - 6.0F);

        if (GameSettings.languageTable.getLanguageIndex() == 0) {
            langHighlight.setX(flagEn.getX() - 6.0F);
        } else {
            langHighlight.setX(flaugId.getX() - 6.0F);
        }

        this.addSectionTitle(this.window.getHeight() - 300.0F, GameSettings.languageTable.getText(22));
        final Image soundIcon = ImageFactory.atlasImage(Atlases.guiAtlas, "sound");
        this.contentGroup.addActor(soundIcon);
        // The sound section title sits at y 140, and the icon 100 px below it at y 40.
        soundIcon.setPosition(60.0F, this.window.getHeight() - 300.0F - 100.0F);
        Image soundToggle;
        // The toggle image shows the stored state: sound_off when isMmttuid returns true, sound_on
        // otherwise.
        if(GamePrefs.getInstance().isMmttuid()) {
            soundToggle = ImageFactory.atlasImage(Atlases.guiAtlas, "sound_off");
        }else{
            soundToggle = ImageFactory.atlasImage(Atlases.guiAtlas, "sound_on");
        }

        this.contentGroup.addActor(soundToggle);
        soundToggle.setX(soundIcon.getRight() + 6.0F);
        soundToggle.setY(soundIcon.getY(1) - soundToggle.getHeight() / 2.0F);
        // A 100x90 hit area starts at the icon's left edge and is centered on it vertically,
        // covering both the icon and the toggle image.
        FrameButton soundButton = new FrameButton(100.0F, 90.0F, false);
        this.contentGroup.addActor(soundButton);
        soundButton.setX(soundIcon.getX());
        soundButton.setY(soundIcon.getY(1) - soundButton.getHeight() / 2.0F);
        soundButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().play("click");
                // Stores the negation of isMmttuid through setUserIdFlag, then rebuilds so the
                // toggle image is chosen again from the stored value.
                GamePrefs.getInstance().setUserIdFlag(!GamePrefs.getInstance().isMmttuid());
                IntroSettingsPanel.this.showSettingsTab();
            }
        });

        if(GameSettings.paused) {
            CheckBoxWidget webAudioCheckBox = new CheckBoxWidget("Native Audio");
            this.contentGroup.addActor(webAudioCheckBox);
            // Align 16 means right, so the checkbox's right edge is at x 412.
            webAudioCheckBox.setX(412.0F, 16);
            webAudioCheckBox.setY(84F);

            // The stored value is applied to the checkbox before its listener is attached.
            if (GamePrefs.getInstance().isMiniaudio()) {
                webAudioCheckBox.setChecked(true);
            } else {
                webAudioCheckBox.setChecked(false);
            }

            // 1 = checked, 2 = unchecked
            webAudioCheckBox.setListener(new Listener() {
                public void onValueChanged(int tag, int value) {
                    if (tag == 1) {
                        GamePrefs.getInstance().setMiniaudio(true);
                    } else if (tag == 2) {
                        GamePrefs.getInstance().setMiniaudio(false);
                    }

                }
            });
            String conditionalText = GameSettings.languageTable.getLanguageIndex() == 1 ? "Disable jika ada problem" : "Disable if caused problems";
            Actor soundText = UiUtils.createLabel(conditionalText, Fonts.largeFont, Fonts.lightColor);
            this.contentGroup.addActor(soundText);
            // The caption is right-aligned to the checkbox's right edge and placed 30 px below it.
            soundText.setX(webAudioCheckBox.getRight(), 16);
            soundText.setY(webAudioCheckBox.getY() - 30.0F);
        }
    }

    /**
     * Builds the debug view with currentTab 0 and resets selectedTab to -1, so a click on any tab
     * leaves this view, even the tab chosen last; tabHighlight is not moved. Its button opens the
     * platform text prompt and sends the entered text through sendDebugData. Cancelling sends
     * nothing.
     */
    private void showDebugTab() {
        this.currentTab = 0;
        this.selectedTab = -1;
        this.contentGroup.clearChildren();
        this.window.setTitle("Debug");
        Actor enterTagButton = ButtonFactory.createPrimaryButton("Enter Tag");
        this.contentGroup.addActor(enterTagButton);
        enterTagButton.setX(this.contentCenterX + 20.0F, 1);
        enterTagButton.setY(120.0F);
        enterTagButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Input.TextInputListener textListener = new Input.TextInputListener() {
                    public void input(String text) {
                        IntroSettingsPanel.this.sendDebugData(text);
                    }

                    public void canceled() {
                    }
                };
                // The call returns at once, and input() runs later when the user confirms.
                Gdx.input.getTextInput(textListener, "Enter Tag", "", "");
            }
        });
    }

    @Override
    public void act(float dt) {
        super.act(dt);
        // The panel's own tween manager advances after the children have acted, using the same
        // frame delta.
        this.ticker.update(dt);
    }

    /**
     * Called from outside when login state changes, and acts only while the account view is shown.
     * Without relogin it reports CLOSE_EVENT first; in both cases it then rebuilds the account
     * view.
     */
    public void refreshAccountTab(boolean relogin) {
        if (this.currentTab == 3) {
            if (!relogin) {
                this.notifyIndex(CLOSE_EVENT);
            }

            this.showAccountTab();
        }
    }

    /**
     * Fills the account view with saved-data details, but only if that view is still on screen;
     * otherwise the data is logged and dropped. The picture comes from loadLocalPicture, or from
     * the bundled images/pp.png when that returns null.
     */
    public void onReceiveSaveData(MenuSettings info) {
        Gdx.app.log("IntroSettings", "onReceiveSaveData");
        if (this.currentTab == 3) {
            this.contentGroup.clearChildren();
            Image fbPicture = this.loadLocalPicture();
            if (fbPicture == null) {
                fbPicture = ImageFactory.image("images/pp.png");
            }

            this.contentGroup.addActor(fbPicture);
            fbPicture.setX(30.0F);
            fbPicture.setY(this.window.getHeight() - 120.0F);
            Actor playerName = UiUtils.createLabel(info.playerName, Fonts.buttonFont, Fonts.lightColor);
            this.contentGroup.addActor(playerName);
            playerName.setY(fbPicture.getY());
            playerName.setX(fbPicture.getRight() + 6.0F);
            final Button logoutButton = ButtonFactory.createTertiaryButton("Logout");
            this.contentGroup.addActor(logoutButton);
            // The button is scaled to 0.6 and its x is computed from the scaled width. Its visible
            // right edge thus sits 110 px from the window's right edge, at 505, just left of the
            // divider at 515.
            logoutButton.setScale(0.6F);
            logoutButton.setY(fbPicture.getY());
            logoutButton.setX(this.window.getWidth() - logoutButton.getWidth() * 0.6F - 110.0F);
            // A scene2d group without transform draws its children unscaled, so this is needed for
            // setScale to take visible effect.
            logoutButton.setTransform(true);
            logoutButton.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    logoutButton.setTouchable(Touchable.disabled);
                    GameController.iab.onEvent(6, null);
                    IntroSettingsPanel.this.showAccountTab();
                }
            });
            Image line = ImageFactory.atlasImage(Atlases.guiAtlas, "horz_line");
            this.contentGroup.addActor(line);
            // The rule is stretched 1.3 times horizontally from the picture's left edge.
            line.setScaleX(1.3F);
            line.setX(fbPicture.getX());
            line.setY(fbPicture.getY() - 10.0F);
            Actor textActor;
            String containerText;
            // An empty save string shows only the "No data" line, with no load or save buttons and
            // no cloud picture.
            if (info.saveString.isEmpty()) {
                containerText = GameSettings.languageTable.getLanguageIndex() == 1 ? "Tidak ada data" : "No data";
                textActor = UiUtils.createLabel(containerText, Fonts.bodyFont, Fonts.lightColor);
                textActor.setX(this.contentCenterX - textActor.getWidth() / 2.0F);
                textActor.setY(line.getY() - textActor.getHeight() - 12.0F);
                this.contentGroup.addActor(textActor);
            } else {
                containerText = GamePrefs.getInstance().getStageName(info.ppggrrsstValue) + " Level " + info.pggllvvValue;
                // Stage 0 shows "-" at any level, because the override below needs a stage above
                // 1.
                if (info.ppggrrsstValue == 0) {
                    containerText = "-";
                }

                // This check runs after the stage 0 check and overrides it. Example:
                // Stage 3 with level 0 shows stage 2's name plus " completed".
                // Stage 1 with level 0 still shows "Level 0".
                if (info.pggllvvValue == 0 && info.ppggrrsstValue > 1) {
                    containerText = GameSettings.languageTable.getLanguageIndex() == 1 ? GamePrefs.getInstance().getStageName(info.ppggrrsstValue - 1) + " selesai" : GamePrefs.getInstance().getStageName(info.ppggrrsstValue - 1) + " completed";
                }

                Actor text1 = UiUtils.createLabel(containerText, Fonts.bodyFont, Fonts.lightColor);
                text1.setX(this.contentCenterX - text1.getWidth() / 2.0F);
                text1.setY(line.getY() - text1.getHeight() - 12.0F);
                this.contentGroup.addActor(text1);
                // The save date goes through formatDate, which throws if the date lacks the
                // yyyy-MM-dd shape.
                containerText = this.formatDate(info.saveDate);
                Actor text2 = UiUtils.createLabel(containerText, Fonts.buttonFont, Fonts.lightColor);
                text2.setX(this.contentCenterX - text2.getWidth() / 2.0F);
                text2.setY(text1.getY() - text2.getHeight() - 6.0F);
                this.contentGroup.addActor(text2);
                Actor button1 = ButtonFactory.createSecondaryButton("Load");
                // Align 16 puts Load's right edge at center - 20, and align 8 puts Save's left
                // edge at center + 20, leaving a 40 px gap around 257.5.
                button1.setX(this.contentCenterX - 20.0F, 16);
                button1.setY(30.0F);
                this.contentGroup.addActor(button1);
                button1.addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        // Load hands off to GameController with event 9.
                        GameController.iab.onEvent(9, null);
                    }
                });
                Actor button2 = ButtonFactory.createPrimaryButton("Save");
                button2.setX(this.contentCenterX + 20.0F, 8);
                button2.setY(30.0F);
                this.contentGroup.addActor(button2);
                button2.addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        // Save only flushes GamePrefs locally; no event is sent from this button.
                        GamePrefs.getInstance().flush();
                    }
                });
                Image cloudImage = ImageFactory.image("images/cloud.png");
                this.contentGroup.addActor(cloudImage);
                cloudImage.setX(this.contentCenterX - cloudImage.getWidth() / 2.0F);
                cloudImage.setY(button2.getTop() + 20.0F);
                Image iconImage;
                // loginType 1 picks one cloud badge, and any other value picks the other.
                if (info.loginType == 1) {
                    iconImage = ImageFactory.image("images/cloud_fb.png");
                } else {
                    iconImage = ImageFactory.image("images/cloud_google.png");
                }

                this.contentGroup.addActor(iconImage);
                // The badge is centered horizontally on the cloud, with its bottom 4 px below the
                // cloud's vertical middle.
                iconImage.setX(cloudImage.getX() + cloudImage.getWidth() / 2.0F, 1);
                iconImage.setY(cloudImage.getY() + cloudImage.getHeight() / 2.0F - 4.0F);
            }
        }

    }
}
