/*
 * Shows an inventory dialog over a dimmed backdrop. A tabbed main page lists weapons, items,
 * equipment, cosmetics and diary pages in a grid of slots, and clicking a slot hides that page and
 * draws a detail view into a separate overlay group. The constructor lays out the panel, the tabs
 * and an optional side panel, then opens the first tab; each tab handler rebuilds the slot grid
 * from the Inventory, GamePrefs and DiaryCache singletons. Apart from weapon selection, detail
 * buttons change no game state themselves; they report an ACTION_ id through the NotifyingGroup
 * notify calls for the owner to handle. Note pages that are too tall scroll by drag, and act
 * applies the momentum each frame.
 */
package game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import app.widgets.FlagButton;
import app.widgets.FrameButton;
import app.collision.GameActor;
import app.events.ClipGroup;
import app.events.IdGenerator;
import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.game4.DiaryCache;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.SoundManager;
import app.ids.Weapon;
import app.screen.ImageFactory;
import app.screen.ParticleEffectActor;
import app.screen.UiUtils;
import com.ralronix.poconghunter3.GamePrefs;
import cosmetics.Glasses;
import cosmetics.Hat;
import cosmetics.Skin;
import shields.Costume;
import game.effect.ChatEffect;
import app.items.FlagEquipment;
import game.effect.Passive;
import game.effect.Repairable;
import game.enemy.CharacterActor;
import game.enemy.Hero;
import game.item.Bubble;
import game.item.Certificate;
import game.item.Decoy;
import game.item.Pickup;
import game.level.ColorPanel;
import game.level.LevelScreen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Extends NotifyingGroup so that button handlers can report an ACTION_ id with notifyIndex, or an
 * id plus an index, type or id value with notifyRange.
 */
public class InventoryDialog extends NotifyingGroup {
    /**
     * Each ACTION_ constant is an event id taken from IdGenerator when the class loads, so
     * listeners must compare received values against these fields rather than against fixed
     * numbers.
     */
    public static final int ACTION_CLOSE = IdGenerator.nextId();
    public static final int ACTION_SECONDARY = IdGenerator.nextId();
    public static final int ACTION_PRIMARY = IdGenerator.nextId();
    public static final int ACTION_ALT_PRIMARY = IdGenerator.nextId();
    public static final int ACTION_EQUIP = IdGenerator.nextId();
    public static final int ACTION_TAKE = IdGenerator.nextId();
    public static final int ACTION_USE = IdGenerator.nextId();
    public static final int ACTION_EAT = IdGenerator.nextId();
    public static final int ACTION_USE_ITEM = IdGenerator.nextId();
    public static final int ACTION_USE_WEAPON = IdGenerator.nextId();
    public static final int ACTION_USE_ACCESSORY = IdGenerator.nextId();
    public static final int ACTION_QUIT = IdGenerator.nextId();
    /**
     * Label of the note page last opened by showPage; act moves it while scrollVelocity is
     * nonzero.
     */
    private Label pageLabel;
    /**
     * Drag speed in units per second, set by the scroll clip's listener and decayed by act; zero
     * means no motion.
     */
    private float scrollVelocity;
    /**
     * Height of the current scroll clip; act keeps the page label's top from dropping below it.
     */
    private float contentHeight;
    /**
     * Title of the current tab, restored by showMainPage when a detail view closes.
     */
    private String title;
    /**
     * Set by setContext together with world; showHighlights reads both, so player must be set
     * whenever world is.
     */
    private Hero player;
    private LevelScreen world;
    /**
     * When true, detail views are built without their action buttons and useItem does nothing; it
     * is read only at those moments, so set it before opening a detail.
     */
    private boolean locked;
    /**
     * Tab last opened through onTabClicked; setDimmed rebuilds the grid only when this is 0.
     */
    private int lastTab;
    /**
     * Idle Hero actor shown in the side panel on the cosmetics tab; clearSlots and
     * showInventoryPage remove it before adding another.
     */
    private Hero scrollbar;
    /**
     * Zero-based page of the cosmetics grid, used by the PageSwitcher and by useItem to rebuild
     * the same page.
     */
    private int pageIndex;
    /**
     * FrameButton tabs in creation order; the constructor opens the first one.
     */
    private final Array tabs = new Array();
    /**
     * Holds the slots, note buttons and page switcher; it sits near the panel's top, so its
     * children use negative y.
     */
    private final Group slotGroup = new Group();
    /**
     * ItemSlots of the current grid in row-major order; the list index equals the slot index and,
     * on the weapon, item and equipment tabs, the index into the matching Inventory list.
     */
    private final Array slots = new Array();
    /**
     * When true, showEquipmentList disables every weapon slot and hides its durability bars.
     */
    private boolean dimmed = false;
    /**
     * Tab shown now; starting at -1 lets the constructor's first onTabClicked call pass the
     * same-tab check.
     */
    private int activeTab = -1;
    /**
     * Note buttons in page order, dim ones included, so index 0 is page 1; refilled by showNotes
     * and read by showHighlights.
     */
    private Array pageButtons = new Array();
    // Page number -> comma-separated character offsets to highlight in that page's text
    private final Map pageTexts = new HashMap();
    /**
     * Text of the left button in the item detail view; empty means the default tertiary button
     * with language text 4.
     */
    private String primaryLabel = "";
    /**
     * Text of the extra left button on non-storable weapons; empty means the default tertiary
     * button with language text 4.
     */
    private String altLabel = "";
    private ColorPanel background;
    /**
     * When true, the side panel's quit button opens a confirmation first instead of reporting
     * ACTION_QUIT at once.
     */
    private boolean canGiveUp;
    /**
     * Main dialog; mainPage, overlay and the close button are its children.
     */
    private Dialog panel;
    /**
     * Holds the tabs, divider and slot grid; it is hidden during a detail view, and its visibility
     * decides what the close button does.
     */
    private Group mainPage;
    /**
     * Holds the content of the current detail view; showMainPage clears it.
     */
    private Group overlay;
    /**
     * Null when the dialog was built without a side panel.
     */
    private Group sidePanel;
    /**
     * Marker behind the active tab, moved to that tab's y on each switch.
     */
    private final Image tabHighlight;

    /**
     * Builds the dialog without the confirmation step before quitting.
     */
    public InventoryDialog(float width, float height, boolean withSidePanel) {
        this(width, height, withSidePanel, false);
    }

    // Adds a shine effect to some note pages when an interesting actor is near the player
    private void showHighlights() {
        // Does nothing until setContext has supplied a world.
        if (this.world != null) {
            DiaryCache.getInstance().getViewedPages();
            boolean found = false;
            // Scans the world's actors until one qualifies; found decides whether any page shines.
            Iterator iterator = this.world.getActors().iterator();

            // The outer loop runs once: the inner loop scans, and the final break leaves after the
            // highlight step.
            while(true) {
                while(iterator.hasNext()) {
                    GameActor actor = (GameActor)iterator.next();
                    float dx = actor.getX() - this.player.getX();
                    float dy = actor.getCenterY() - this.player.getCenterY();
                    // Only actors within 200 horizontally and 100 vertically of the player count;
                    // for example dx 150 with dy 120 is skipped.
                    if (!(Math.abs(dx) > 200.0F) && !(Math.abs(dy) > 100.0F)) {
                        // A nearby Pickup that is already collected counts as found straight away;
                        // any other nearby actor counts only through the weapon checks below.
                        if (!(actor instanceof Pickup) || !((Pickup)actor).isCollected()) {
                            if (actor instanceof Bubble && ((Bubble)actor).getWeapon().isAvailable()) {
                                found = true;
                                break;
                            }

                            // A character counts only if its equipped weapon exists and
                            // isAvailable; any other actor type is skipped.
                            if (actor instanceof CharacterActor) {
                                Weapon weapon = ((CharacterActor)actor).getEquippedWeapon();
                                if (weapon != null && weapon.isAvailable()) {
                                    found = true;
                                    break;
                                }

                                continue;
                            }
                            continue;
                        }

                        found = true;
                        break;
                    }
                }

                boolean debugEnabled = GameSettings.debugEnabled;
                // Shine positions are zero-based button indexes while pageTexts keys are page
                // numbers, so shine index 0 is page 1.
                if (found) {
                    Array shinePages = new Array();
                    // Language index 1 gets its own shine set and offsets, since the offsets are
                    // character positions in that language's page text.
                    if (GameSettings.languageTable.getLanguageIndex() == 1) {
                        shinePages.add(0, 2, 4, 7);
                        // The map is cleared and refilled only here, so when nothing is found it
                        // keeps whatever an earlier call stored.
                        this.pageTexts.clear();
                        this.pageTexts.put(1, "25,32,95,144,176,177");
                        this.pageTexts.put(3, "48,71,72,106,163,171,186,223");
                        this.pageTexts.put(5, "40,82,83,95,97,114,124");
                        this.pageTexts.put(8, "37,96");
                    } else {
                        shinePages.add(0, 1, 4, 5);
                        shinePages.add(7);
                        this.pageTexts.clear();
                        this.pageTexts.put(1, "0,1,62,71");
                        this.pageTexts.put(2, "65,72");
                        this.pageTexts.put(5, "0,1,2,23,24,25,26,27,44,60");
                        this.pageTexts.put(6, "6,31,42,43,46");
                        this.pageTexts.put(8, "53,67,101");
                    }

                    // Positions at or beyond the number of note buttons are never reached, so a
                    // shine listed for a page showNotes did not draw is skipped.
                    for(int i = 0; i < this.pageButtons.size; ++i) {
                        if (shinePages.contains(i, false)) {
                            // Each shine fixes the first emitter's emission at 2 for both bounds
                            // and is placed in the button's parent, the slot group, 20 right of
                            // and 20 above the button's corner.
                            ParticleEffectActor shine = new ParticleEffectActor("particle/shine", Atlases.levelAtlas);
                            ((ParticleEmitter)shine.getEffect().getEmitters().get(0)).getEmission().setHigh(2.0F);
                            ((ParticleEmitter)shine.getEffect().getEmitters().get(0)).getEmission().setLow(2.0F);
                            Actor pageButton = (Actor)this.pageButtons.get(i);
                            pageButton.getParent().addActor(shine);
                            shine.setX(pageButton.getX() + 20.0F);
                            shine.setY(pageButton.getY() + 20.0F);
                        }
                    }
                }
                break;
            }

        }
    }

    /**
     * Empties the grid: slot actors, the slot list and the side panel's Hero. Every grid builder
     * runs it, directly or through buildGrid, before adding new content.
     */
    private void clearSlots() {
        this.slotGroup.clearChildren();
        this.slots.clear();
        if (this.scrollbar != null) {
            this.scrollbar.remove();
            this.scrollbar = null;
        }

    }

    /**
     * Draws a certificate card into the overlay: a 416x264 nine-patch paper centred on the panel
     * 80 above its bottom, mirrored ornaments at both top corners, and text lines placed by their
     * distance from the card's top, with wording chosen by language index 1.
     */
    private void buildCertificate() {
        Group certificate = new Group();
        certificate.setTransform(false);
        Actor paper = new Image(new NinePatch(Atlases.guiAtlas.findRegion("cert_paper"), 25, 25, 25, 25));
        paper.setSize(416.0F, 264.0F);
        certificate.setSize(paper.getWidth(), paper.getHeight());
        certificate.addActor(paper);
        certificate.setX(this.panel.getWidth() / 2.0F, 1);
        certificate.setY(80.0F);
        Actor leftOrnament = ImageFactory.atlasImage(Atlases.guiAtlas, "cert_acc");
        certificate.addActor(leftOrnament);
        leftOrnament.setX(9.0F);
        leftOrnament.setY(certificate.getHeight() - 9.0F, 2);
        Actor rightOrnament = ImageFactory.atlasImage(Atlases.guiAtlas, "cert_acc");
        certificate.addActor(rightOrnament);
        rightOrnament.setOriginX(rightOrnament.getWidth() / 2.0F);
        // Scaling by -1 about the centre origin mirrors the ornament in place; the right align on
        // setX then puts its right edge 9 in from the card's edge.
        rightOrnament.setScaleX(-1.0F);
        rightOrnament.setX(certificate.getWidth() - 9.0F, 16);
        rightOrnament.setY(certificate.getHeight() - 9.0F, 2);
        Actor heading = UiUtils.createLabel(GameSettings.languageTable.getLanguageIndex() == 1 ? "Sertifikat" : "Certificate", Fonts.bodyFont, new Color(1813555199));
        certificate.addActor(heading);
        heading.setX(certificate.getWidth() / 2.0F, 1);
        heading.setY(certificate.getHeight() - 33.0F, 2);
        String awardedText = GameSettings.languageTable.getLanguageIndex() == 1 ? "Penghargaan Diberikan Kepada" : "HEREBY AWARDED TO";
        Actor awardedLabel = UiUtils.createLabel(awardedText, Fonts.largeFont, Color.BLACK);
        certificate.addActor(awardedLabel);
        awardedLabel.setX(certificate.getWidth() / 2.0F, 1);
        awardedLabel.setY(certificate.getHeight() - 73.0F, 2);
        Actor nameLabel = UiUtils.createLabel("Budi", Fonts.captionFont, new Color(866588927));
        certificate.addActor(nameLabel);
        nameLabel.setX(certificate.getWidth() / 2.0F, 1);
        nameLabel.setY(certificate.getHeight() - 100.0F, 2);
        String completionText = GameSettings.languageTable.getLanguageIndex() == 1 ? "Telah menyelesaikan Pocong Hunter 3" : "For completion of Pocong Hunter 3";
        Actor completionLabel = UiUtils.createLabel(completionText, Fonts.largeFont, Color.BLACK);
        certificate.addActor(completionLabel);
        completionLabel.setX(certificate.getWidth() / 2.0F, 1);
        completionLabel.setY(certificate.getHeight() - 150.0F, 2);
        String organizerText = GameSettings.languageTable.getLanguageIndex() == 1 ? "Penyelenggara" : "Organizer";
        Actor organizerLabel = UiUtils.createLabel(organizerText, Fonts.largeFont, Color.BLACK);
        certificate.addActor(organizerLabel);
        // The organizer label and the line under it share a centre 90 in from the card's right
        // edge.
        organizerLabel.setX(certificate.getWidth() - 90.0F, 1);
        organizerLabel.setY(55.0F);
        Actor signatureLabel = UiUtils.createLabel("Example Studio", Fonts.largeFont, Color.BLACK);
        certificate.addActor(signatureLabel);
        signatureLabel.setX(certificate.getWidth() - 90.0F, 1);
        signatureLabel.setY(24.0F);
        this.overlay.addActor(certificate);
    }

    /**
     * Builds a note label wrapped at 385. For a page listed in pageTexts, each listed character is
     * wrapped in HELLOW colour markup, the text is prefixed with [BLACK] and the label gets no
     * colour so the markup decides; other pages are plain black.
     */
    private Label buildPageText(int page, String text) {
        if (this.pageTexts.containsKey(page)) {
            // Registers the named colour that the [HELLOW] tag looks up.
            Colors.put("HELLOW", Color.valueOf("545c08"));
            // Offsets are zero-based positions in the unmarked text and must ascend, because shift
            // assumes every earlier insertion lies before the current one; a non-number throws
            // NumberFormatException and an offset past the end throws from insert.
            String[] offsets = ((String)this.pageTexts.get(page)).split(",");
            int shift = 0;

            for(String offsetText : offsets) {
                int offset = Integer.parseInt(offsetText);
                // Wrap one character in color markup; each insertion adds 10 characters
                text = (new StringBuilder(text)).insert(offset + 1 + shift, "[]").insert(offset + shift, "[HELLOW]").toString();
                shift += 10;
            }

            return UiUtils.createWrappedLabel("[BLACK]" + text, Fonts.bodyFont, null, 385.0F);
        } else {
            return UiUtils.createWrappedLabel(text, Fonts.bodyFont, Color.BLACK, 385.0F);
        }
    }

    /**
     * Moves an already placed note label into a clipped 400-wide viewport of the given height, top
     * aligned 80 below the panel top, so only that height shows. Dragging inside the clip sets
     * scrollVelocity, and act applies it.
     */
    private void addScrollablePage(Label label, float height) {
        // ClipGroup needs the stage camera, so the dialog must be on a stage before a long page
        // opens.
        ClipGroup clip = new ClipGroup(this.getStage().getCamera(), 400.0F, height);
        this.overlay.addActor(clip);
        clip.setX(this.panel.getWidth() / 2.0F, 1);
        clip.setY(this.panel.getHeight() - 80.0F, 2);
        label.setX(2.0F);
        label.setY(0.0F);
        // Detaches the label from the overlay, where showPage put it, so it becomes the clip's
        // child with clip-local coordinates.
        label.remove();
        clip.addActor(label);
        this.contentHeight = clip.getHeight();
        // Starts with the label's top at the clip's top so the first lines show; a 500-tall label
        // in a 320-tall clip sits at y -180.
        label.setY(this.contentHeight, 2);
        clip.addListener(new ClickListener() {
            private float lastY;

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                this.lastY = y;
                // Touching stops any remaining momentum.
                InventoryDialog.this.scrollVelocity = 0.0F;
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float deltaY = y - this.lastY;
                float deltaTime = Gdx.graphics.getDeltaTime();
                if (deltaTime > 0.0F) {
                    // Velocity is the drag distance over this frame's time; 6 units in 1/60 s
                    // gives 360 per second. A zero frame time keeps the old value and avoids a
                    // division by zero.
                    InventoryDialog.this.scrollVelocity = deltaY / deltaTime;
                }

                this.lastY = y;
                super.touchDragged(event, x, y, pointer);
            }
        });
    }

    /**
     * Builds the 175x295 side panel with a sound toggle and a quit button; the caller positions
     * it.
     */
    private Group buildSidePanel() {
        Group group = new Group();
        group.setTransform(false);
        Actor background = new Image(new NinePatch(Atlases.guiAtlas.findRegion("dialog_bg"), 30, 30, 30, 30));
        background.setSize(175.0F, 295.0F);
        group.addActor(background);
        group.setSize(background.getWidth(), background.getHeight());
        Image soundIcon = ImageFactory.atlasImage(Atlases.guiAtlas, "sound");
        group.addActor(soundIcon);
        soundIcon.setY(group.getHeight() - soundIcon.getHeight() - 28.0F);
        soundIcon.setX(group.getWidth() / 2.0F - soundIcon.getWidth() / 2.0F - 15.0F);
        final Image soundOn = ImageFactory.atlasImage(Atlases.guiAtlas, "sound_on");
        group.addActor(soundOn);
        soundOn.setPosition(soundIcon.getRight() + 10.0F, soundIcon.getY() + soundIcon.getHeight() / 2.0F - soundOn.getHeight() / 2.0F);
        final Image soundOff = ImageFactory.atlasImage(Atlases.guiAtlas, "sound_off");
        group.addActor(soundOff);
        soundOff.setPosition(soundOn.getX(), soundOn.getY(1) - soundOff.getHeight() / 2.0F);
        soundOff.setVisible(false);
        // isMmttuid false shows the on image and true shows the off image; the toggle below writes
        // setUserIdFlag true when it switches to the off image and false when it switches back.
        if (!GamePrefs.getInstance().isMmttuid()) {
            soundOn.setVisible(true);
            soundOff.setVisible(false);
        } else {
            soundOn.setVisible(false);
            soundOff.setVisible(true);
        }

        // A 108x86 frame button laid over the icons takes the clicks, and the visible image holds
        // the toggle's state.
        Actor soundToggle = new FrameButton(108.0F, 86.0F, false);
        group.addActor(soundToggle);
        soundToggle.setPosition(soundIcon.getX() - 15.0F, soundIcon.getY() - 10.0F);
        soundToggle.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (soundOn.isVisible()) {
                    soundOn.setVisible(false);
                    soundOff.setVisible(true);
                    GamePrefs.getInstance().setUserIdFlag(true);
                } else {
                    soundOn.setVisible(true);
                    soundOff.setVisible(false);
                    GamePrefs.getInstance().setUserIdFlag(false);
                }

            }
        });
        Actor quitButton = ButtonFactory.createSizedButton("Quit", 120.0F);
        group.addActor(quitButton);
        quitButton.setX(group.getWidth() / 2.0F - quitButton.getWidth() / 2.0F);
        // Top-aligned at -20, so the button hangs 20 below the panel's bottom edge.
        quitButton.setY(-20.0F, 2);
        quitButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().play("click");
                // With canGiveUp the confirmation dialog decides; otherwise quitting is reported
                // at once.
                if (InventoryDialog.this.canGiveUp) {
                    InventoryDialog.this.showQuitConfirm();
                } else {
                    InventoryDialog.this.notifyIndex(ACTION_QUIT);
                }

            }
        });
        return group;
    }

    /**
     * Lays out columns x rows ItemSlots evenly in a 340x340 area below the slot group's origin,
     * with equal gaps at the edges and between slots. Example: 3 columns of 78-wide slots give
     * gaps of (340 - 234) / 4 = 26.5, so the slots start at x 26.5, 131 and 235.5. Columns must be
     * at least 1 whenever rows is, because each row step reads the last slot.
     */
    private void buildGrid(int columns, int rows) {
        this.clearSlots();
        // Created only to measure the slot size; it is never added.
        ItemSlot sample = new ItemSlot(0);
        float gapX = (340.0F - (float)columns * sample.getWidth()) / (float)(columns + 1);
        float gapY = (340.0F - (float)rows * sample.getHeight()) / (float)(rows + 1);
        // Rows grow downward from the origin, so slot y values are negative.
        float rowTop = -gapY;
        int index = 0;

        for(int row = 0; row < rows; ++row) {
            ItemSlot slot = null;
            float slotX = gapX;

            // index advances in the loop header and column in the body, so index keeps counting
            // across rows: slot 3 is the first of row 1 in a 3-column grid.
            for(int column = 0; column < columns; ++index) {
                slot = new ItemSlot(index);
                this.slots.add(slot);
                this.slotGroup.addActor(slot);
                slot.setX(slotX);
                slotX = slot.getRight() + gapX;
                slot.setY(rowTop - slot.getHeight());
                // Copied into a final local so each listener refers to its own slot.
                final ItemSlot clickedSlot = slot;
                slot.setListener(new Listener() {
                    public void onValueChanged(int value, int extra) {
                        if (value == ItemSlot.CLICKED) {
                            InventoryDialog.this.onSlotClicked(clickedSlot);
                        }

                    }
                });
                ++column;
            }

            // The next row starts one gap below the bottom of this row.
            rowTop = slot.getY() - gapY;
        }

    }

    /**
     * Returns from a detail view: clears the overlay, shows the grid and restores the tab title.
     * The notes tab is rebuilt so its new-page markers reflect pages opened in the meantime.
     */
    private void showMainPage() {
        this.overlay.clearChildren();
        this.mainPage.setVisible(true);
        this.panel.setTitle(this.title);
        if (this.activeTab == 3) {
            this.showNotes();
        }

    }

    /**
     * Routes a slot click by tab: on tabs 0 to 2 the slot index is also the index into the
     * matching Inventory list, the notes tab uses its own page buttons, and the cosmetics tab uses
     * the item stored on the slot.
     */
    private void onSlotClicked(ItemSlot slot) {
        switch(this.activeTab) {
            case 0:
                this.showWeaponDetail((Weapon)Inventory.getInstance().getWeapons().get(slot.getIndex()), slot.getIndex());
                break;
            case 1:
                this.showCharacterDetail((Pickup)Inventory.getInstance().getItems().get(slot.getIndex()), slot.getIndex());
                break;
            case 2:
                this.showItemDetail((ChatEffect)Inventory.getInstance().getEquipments().get(slot.getIndex()));
                break;
            case 3:
            default:
                break;
            case 4:
                this.useItem(slot.getUserObject());
        }

        // The click sound plays for every tab, including the notes tab where nothing else happens.
        SoundManager.getInstance().play("click");
    }

    /**
     * Switches tabs, ignoring a click on the current one; the highlight moves to the tab's y and
     * the tab's builder replaces the grid.
     */
    private void onTabClicked(FrameButton tab) {
        int tabIndex = tab.getTabIndex();
        if (this.activeTab != tabIndex) {
            SoundManager.getInstance().play("click");
            this.activeTab = tab.getTabIndex();
            this.tabHighlight.setY(tab.getY());
            switch(tabIndex) {
                case 0:
                    this.showEquipmentList();
                    break;
                case 1:
                    this.showCharacterList();
                    break;
                case 2:
                    this.showItemList();
                    break;
                case 3:
                    this.showNotes();
                    break;
                case 4:
                    this.showInventoryPage(0);
            }

            this.lastTab = tabIndex;
        }

    }

    /**
     * Centres the image horizontally at 50 above vertical centre plus offsetY, with a 295-wide
     * description centred 20 below it. Without a description the image drops by 50 to sit at
     * centre plus offsetY.
     */
    private void addItemDisplay(Image image, String description, float offsetY) {
        this.overlay.addActor(image);
        image.setX(this.panel.getWidth() / 2.0F - image.getWidth() / 2.0F);
        image.setY(this.panel.getHeight() / 2.0F - image.getHeight() / 2.0F + 50.0F + offsetY);
        if (description != null && !description.isEmpty()) {
            Label label = UiUtils.createWrappedLabel(description, Fonts.buttonFont, Fonts.lightColor, 295.0F);
            this.overlay.addActor(label);
            label.setAlignment(1);
            label.setX(this.panel.getWidth() / 2.0F - label.getWidth() / 2.0F);
            // getY(4) is the image's bottom edge, so the label's top lands 20 below it.
            label.setY(image.getY(4) - 20.0F - label.getHeight());
        } else {
            image.setY(image.getY() - 50.0F);
        }

    }

    /**
     * Shows an equipment effect. Only effects that are neither FlagEquipment nor Passive get a
     * button: a use button if the player owns the effect, otherwise a take button. FlagEquipment
     * gets an on/off checkbox instead, and when locked nothing is added.
     */
    private void showItemDetail(final ChatEffect effect) {
        this.mainPage.setVisible(false);
        this.panel.setTitle(effect.getTitle());
        Image image = ImageFactory.atlasImage(Atlases.guiAtlas, effect.getImageName());
        // Falls back to a loose image file when the atlas has no region of that name.
        if (image == null) {
            image = ImageFactory.image("images/" + effect.getImageName());
        }

        this.addItemDisplay(image, effect.getDescription(), 0.0F);
        String takeLabel = GameSettings.languageTable.getText(38);
        String useLabel = GameSettings.languageTable.getText(51);
        boolean flaggable = effect instanceof FlagEquipment;
        String takeText = "";
        if (flaggable) {
            final FlagEquipment flagEquipment = (FlagEquipment)effect;
            CheckBoxWidget checkBox = new CheckBoxWidget(GameSettings.languageTable.getText(34));
            this.overlay.addActor(checkBox);
            checkBox.setX(this.panel.getWidth() / 2.0F - checkBox.getWidth() / 2.0F);
            checkBox.setY(30.0F);
            checkBox.setChecked(flagEquipment.isActive());
            // Checkbox values 1 and 2 switch the flag on and off; other values are ignored.
            checkBox.setListener(new Listener() {
                public void onValueChanged(int value, int extra) {
                    if (value == 1) {
                        flagEquipment.setActive(true);
                    } else if (value == 2) {
                        flagEquipment.setActive(false);
                    }

                }
            });
            // Clearing both labels leaves the checkbox as the only control.
            takeLabel = "";
            useLabel = "";
        }

        // Passive clears the use label and leaves takeText empty, since only the else branch
        // copies the take label, so Passive effects get no button either.
        if (effect instanceof Passive) {
            useLabel = "";
        } else {
            takeText = takeLabel;
        }

        if (!this.locked) {
            // Ownership test: type 7 counts as owned when the player's shield is a Costume; other
            // types count when the player's weapons contain this exact object, compared by
            // identity rather than equals. A null player always goes to the take branch.
            if (this.player != null && (effect.getType() == 7 ? this.player.getShield() != null && this.player.getShield() instanceof Costume : this.player.getWeapons().contains(effect, true))) {
                if (!useLabel.isEmpty()) {
                    Actor useButton = ButtonFactory.createTertiaryButton(useLabel);
                    this.overlay.addActor(useButton);
                    useButton.setX(this.panel.getWidth() / 2.0F, 1);
                    useButton.setY(20.0F);
                    useButton.addListener(new ClickListener() {
                        public void clicked(InputEvent event, float x, float y) {
                            // Reports the effect's type rather than a slot index.
                            notifyRange(ACTION_USE, effect.getType());
                        }
                    });
                }
            } else if (!takeText.isEmpty()) {
                Actor takeButton = ButtonFactory.createPrimaryButton(takeText);
                this.overlay.addActor(takeButton);
                takeButton.setX(this.panel.getWidth() / 2.0F, 1);
                takeButton.setY(20.0F);
                takeButton.addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        notifyRange(ACTION_TAKE, effect.getType());
                    }
                });
            }
        }

    }

    /**
     * Fills a fixed 3x3 grid with equipments in Inventory order, so nine is the most it can hold;
     * the title is kept for showMainPage.
     */
    private void showItemList() {
        this.panel.setTitle(GameSettings.languageTable.getText(14));
        this.title = GameSettings.languageTable.getText(14);
        this.buildGrid(3, 3);
        int index = 0;

        for(Iterator iterator = Inventory.getInstance().getEquipments().iterator(); iterator.hasNext(); ++index) {
            ChatEffect effect = (ChatEffect)iterator.next();
            ItemSlot slot = (ItemSlot)this.slots.get(index);
            slot.setIcon(ImageFactory.atlasImage(Atlases.guiAtlas, effect.getIconName()));
            if (effect instanceof FlagEquipment) {
                // Raises the icon by 6 to make room for the charge label at the slot's bottom.
                slot.offsetIcon(0.0F, 6.0F);
                // Charge is a fraction shown as a truncated percentage: 0.756 gives 75%.
                Actor percentLabel = UiUtils.createLabel((int)(((FlagEquipment)effect).getCharge() * 100.0F) + "%", Fonts.largeFont, Fonts.accentColor);
                slot.addActor(percentLabel);
                percentLabel.setX(slot.getWidth() / 2.0F - percentLabel.getWidth() / 2.0F);
                percentLabel.setY(0.0F);
            } else if (effect instanceof Repairable) {
                Actor barBackground = new Image(new NinePatch(Atlases.guiAtlas.findRegion("weapon_dur1"), 2, 2, 2, 2));
                barBackground.setSize(35.0F, 5.0F);
                barBackground.setX(slot.getWidth() / 2.0F, 1);
                barBackground.setY(5.0F);
                slot.addActor(barBackground);
                // Durability here is a fraction of full: 0.4 makes the fill 14 of the bar's 35
                // units.
                float condition = effect.getDurability();
                Actor barFill = new Image(new NinePatch(Atlases.guiAtlas.findRegion("weapon_dur2"), 2, 2, 2, 2));
                barFill.setSize(barBackground.getWidth() * condition, 5.0F);
                barFill.setPosition(barBackground.getX(), barBackground.getY());
                slot.addActor(barFill);
            }
        }

    }

    /**
     * Fills the weapon grid, sized by the GamePrefs counts, marks the selected weapon and, when
     * dimmed, disables every slot.
     */
    private void showEquipmentList() {
        this.panel.setTitle(GameSettings.languageTable.getText(7));
        this.title = GameSettings.languageTable.getText(7);
        this.buildGrid(GamePrefs.getInstance().getObggCountA(), GamePrefs.getInstance().getObggCountB());
        int index = 0;

        for(Iterator iterator = Inventory.getInstance().getWeapons().iterator(); iterator.hasNext(); ++index) {
            Weapon weapon = (Weapon)iterator.next();
            ItemSlot slot = (ItemSlot)this.slots.get(index);
            slot.setIcon(ImageFactory.atlasImage(Atlases.guiAtlas, weapon.getIconName()));
            Image barBackground = null;
            Image barFill = null;
            // Weapons with durability of 1000 or more get no bar.
            if (weapon.getDurability() < 1000.0F) {
                barBackground = new Image(new NinePatch(Atlases.guiAtlas.findRegion("weapon_dur1"), 2, 2, 2, 2));
                barBackground.setSize(35.0F, 5.0F);
                barBackground.setPosition(8.0F, slot.getHeight() - 8.0F - barBackground.getHeight());
                slot.addActor(barBackground);
                // Fill is current over max durability: 30 of 60 gives 17.5 of the 35 units.
                float durability = weapon.getDurability() / weapon.getMaxDurability();
                barFill = new Image(new NinePatch(Atlases.guiAtlas.findRegion("weapon_dur2"), 2, 2, 2, 2));
                barFill.setSize(barBackground.getWidth() * durability, 5.0F);
                barFill.setPosition(barBackground.getX(), barBackground.getY());
                slot.addActor(barFill);
            }

            if (slot.getIndex() == Inventory.getInstance().getSelectedWeaponIndex()) {
                slot.setHighlighted(true);
            }

            if (this.dimmed) {
                // disable depends on setIcon having run above, because it touches the slot's icon.
                slot.disable();
                if (barBackground != null) {
                    barBackground.setVisible(false);
                }

                if (barFill != null) {
                    barFill.setVisible(false);
                }
            }
        }

    }

    /**
     * Shows a weapon's large image and, unless locked, an equip button that selects or unselects
     * it. A non-storable weapon also gets a left button that reports ACTION_ALT_PRIMARY with the
     * index, and the equip button moves right of centre to make room.
     */
    private void showWeaponDetail(Weapon weapon, final int index) {
        this.mainPage.setVisible(false);
        this.panel.setTitle(weapon.getName());
        Image image = ImageFactory.image("images/" + weapon.getBigIconName() + ".png");
        this.addItemDisplay(image, null, 0.0F);
        if (!this.locked) {
            Actor equipButton;
            // When this is already the selected weapon, the button unselects it by passing -1;
            // otherwise it selects this index. Both paths rebuild the grid so the highlight moves,
            // then report ACTION_EQUIP.
            if (Inventory.getInstance().getSelectedWeaponIndex() == index) {
                equipButton = ButtonFactory.createPrimaryButton(GameSettings.languageTable.getText(51));
                this.overlay.addActor(equipButton);
                equipButton.setX(this.panel.getWidth() / 2.0F, 1);
                equipButton.setY(20.0F);
                equipButton.addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        Inventory.getInstance().setSelectedWeapon(-1);
                        showMainPage();
                        clearSlots();
                        showEquipmentList();
                        notifyIndex(ACTION_EQUIP);
                    }
                });
            } else {
                equipButton = ButtonFactory.createPrimaryButton(GameSettings.languageTable.getText(38));
                this.overlay.addActor(equipButton);
                equipButton.setX(this.panel.getWidth() / 2.0F, 1);
                equipButton.setY(20.0F);
                equipButton.addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        Inventory.getInstance().setSelectedWeapon(index);
                        showMainPage();
                        clearSlots();
                        showEquipmentList();
                        notifyIndex(ACTION_EQUIP);
                    }
                });
            }

            if (!weapon.isStorable()) {
                Actor altButton;
                if (this.altLabel.isEmpty()) {
                    altButton = ButtonFactory.createTertiaryButton(GameSettings.languageTable.getText(4));
                } else {
                    altButton = ButtonFactory.createSecondaryButton(this.altLabel);
                }

                this.overlay.addActor(altButton);
                altButton.setX(this.panel.getWidth() / 2.0F - 40.0F - altButton.getWidth());
                altButton.setY(20.0F);
                altButton.addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        notifyRange(ACTION_ALT_PRIMARY, index);
                    }
                });
                // Repositioned after the centred placement above so the two buttons sit 40 to each
                // side of centre.
                equipButton.setX(this.panel.getWidth() / 2.0F + 40.0F);
            }
        }

    }

    /**
     * Hides the panel and side panel behind a 520x410 confirmation dialog. RESULT_CONFIRM only
     * dismisses it, while RESULT_CANCEL dismisses it and reports ACTION_QUIT; either way both
     * panels come back. It is reached only from the side panel, so sidePanel is set.
     */
    private void showQuitConfirm() {
        this.panel.setVisible(false);
        this.sidePanel.setVisible(false);
        String noText;
        String yesText;
        String titleText;
        if (GameSettings.languageTable.getLanguageIndex() == 1) {
            noText = "Tidak";
            yesText = "Ya";
            titleText = "Nyerah ?";
        } else {
            noText = "No";
            yesText = "Yes";
            titleText = "Give up?";
        }

        final Dialog confirm = new Dialog(titleText, 520.0F, 410.0F, false);
        this.addActor(confirm);
        confirm.setX(this.getWidth() / 2.0F, 1);
        confirm.setY(this.getHeight() / 2.0F, 1);
        Actor quitImage = ImageFactory.image("images/quit.png");
        confirm.addActor(quitImage);
        quitImage.setX(confirm.getWidth() / 2.0F, 1);
        quitImage.setY(confirm.getHeight() / 2.0F, 1);
        confirm.addTwoButtons(yesText, noText);
        confirm.setListener(new Listener() {
            public void onValueChanged(int value, int extra) {
                if (value == Dialog.RESULT_CONFIRM) {
                    confirm.remove();
                    InventoryDialog.this.panel.setVisible(true);
                    InventoryDialog.this.sidePanel.setVisible(true);
                } else if (value == Dialog.RESULT_CANCEL) {
                    confirm.remove();
                    InventoryDialog.this.panel.setVisible(true);
                    InventoryDialog.this.sidePanel.setVisible(true);
                    InventoryDialog.this.notifyIndex(ACTION_QUIT);
                }

            }
        });
    }

    /**
     * Shows a pickup. Unless locked, it adds a left button reporting ACTION_PRIMARY and a right
     * button for the item's action label reporting ACTION_SECONDARY; a Decoy also gets an eat
     * button above that one, reporting ACTION_EAT. Without an action label the left button is
     * centred.
     */
    private void showCharacterDetail(final Pickup item, final int index) {
        this.mainPage.setVisible(false);
        this.panel.setTitle(item.getName());
        float offsetY;
        if (this.locked) {
            // With no buttons the image is placed 40 lower.
            offsetY = -40.0F;
        } else {
            String actionLabel = item.getActionLabel();
            Actor primaryButton;
            if (this.primaryLabel.isEmpty()) {
                primaryButton = ButtonFactory.createTertiaryButton(GameSettings.languageTable.getText(4));
            } else {
                primaryButton = ButtonFactory.createSecondaryButton(this.primaryLabel);
            }

            this.overlay.addActor(primaryButton);
            primaryButton.setX(this.panel.getWidth() / 2.0F - 40.0F - primaryButton.getWidth());
            primaryButton.setY(20.0F);
            primaryButton.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    notifyRange(ACTION_PRIMARY, index);
                }
            });
            if (actionLabel != null && !actionLabel.isEmpty()) {
                Actor actionButton = ButtonFactory.createPrimaryButton(actionLabel);
                this.overlay.addActor(actionButton);
                actionButton.setX(this.panel.getWidth() / 2.0F + 40.0F);
                actionButton.setY(20.0F);
                actionButton.addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        notifyRange(ACTION_SECONDARY, index);
                    }
                });
                if (item instanceof Decoy) {
                    Actor eatButton = ButtonFactory.createSecondaryButton(GameSettings.languageTable.getLanguageIndex() == 1 ? "Makan" : "Eat");
                    this.overlay.addActor(eatButton);
                    eatButton.setX(actionButton.getX());
                    eatButton.setY(actionButton.getTop() + 20.0F);
                    eatButton.addListener(new ClickListener() {
                        public void clicked(InputEvent event, float x, float y) {
                            notifyRange(ACTION_EAT, index);
                        }
                    });
                }
            } else {
                primaryButton.setX(this.panel.getWidth() / 2.0F - primaryButton.getWidth() / 2.0F);
            }

            offsetY = 0.0F;
        }

        Image image = ImageFactory.atlasImage(Atlases.guiAtlas, item.getImageName());
        this.addItemDisplay(image, item.getDescription(), offsetY);
        // A Certificate shows the drawn certificate card in place of its image; the description
        // still shows.
        if (item instanceof Certificate) {
            this.buildCertificate();
            image.setVisible(false);
        }

    }

    /**
     * Fills the grid with Inventory items, sized by the same GamePrefs counts as the weapon grid.
     */
    private void showCharacterList() {
        this.panel.setTitle(GameSettings.languageTable.getText(8));
        this.title = GameSettings.languageTable.getText(8);
        this.buildGrid(GamePrefs.getInstance().getObggCountA(), GamePrefs.getInstance().getObggCountB());
        int index = 0;

        for(Iterator iterator = Inventory.getInstance().getItems().iterator(); iterator.hasNext(); ++index) {
            Pickup item = (Pickup)iterator.next();
            ItemSlot slot = (ItemSlot)this.slots.get(index);
            slot.setIcon(ImageFactory.atlasImage(Atlases.guiAtlas, item.getIconName()));
        }

    }

    /**
     * Opens one note page: a title with the page number, and the marked-up label top aligned 80
     * below the panel top. The label moves into a scroll clip when it is taller than 320 (panels
     * over 400 high) or 260.
     */
    private void showPage(int page, String text) {
        this.mainPage.setVisible(false);
        String pageTitle;
        if (GameSettings.languageTable.getLanguageIndex() == 1) {
            pageTitle = "Halaman " + page;
        } else {
            pageTitle = "Page " + page;
        }

        this.panel.setTitle(pageTitle);
        this.pageLabel = this.buildPageText(page, text);
        this.overlay.addActor(this.pageLabel);
        this.pageLabel.setX(this.panel.getWidth() / 2.0F, 1);
        this.pageLabel.setY(this.panel.getHeight() - 80.0F, 2);
        float maxHeight;
        if (this.panel.getHeight() > 400.0F) {
            maxHeight = 320.0F;
        } else {
            maxHeight = 260.0F;
        }

        if (this.pageLabel.getHeight() > maxHeight) {
            this.addScrollablePage(this.pageLabel, maxHeight);
        }

        // Passes the opened page to DiaryCache.removeUnlocked; showNotes reads getUnlocked for its
        // red markers and is rebuilt when showMainPage returns to the notes tab.
        DiaryCache.getInstance().removeUnlocked(page);
    }

    /**
     * Rebuilds the notes tab as a 3x3 grid of page icons, one for each number from 1 to the
     * highest viewed page. Viewed pages are clickable, numbers in between show a dim icon, and
     * pages in DiaryCache's unlocked list get a red marker. showHighlights may then add shines.
     */
    private void showNotes() {
        this.pageButtons.clear();
        this.panel.setTitle(GameSettings.languageTable.getText(57));
        this.title = GameSettings.languageTable.getText(57);
        this.clearSlots();
        final Map pages = DiaryCache.getInstance().getViewedPages();
        Array unlocked = UiUtils.toGdxArray(DiaryCache.getInstance().getUnlocked());
        // Ends as the highest key in the viewed-page map, at least 1; pages 1, 3 and 4 give 4, so
        // page 2 shows dim.
        int lastPage = 1;

        Map.Entry entry;
        for(Iterator iterator = pages.entrySet().iterator(); iterator.hasNext(); lastPage = (Integer)entry.getKey() > lastPage ? (Integer)entry.getKey() : lastPage) {
            entry = (Map.Entry)iterator.next();
        }

        int page = 1;

        grid:
        for(int row = 0; row < 3; ++row) {
            for(int column = 0; column < 3; ++column) {
                Actor pageButton;
                boolean isNew = false;
                if (pages.containsKey(page)) {
                    pageButton = new FlagButton(ImageFactory.atlasImage(Atlases.guiAtlas, "paper_icon"));
                    // Captured per button so each listener opens its own page.
                    final int clickedPage = page;
                    pageButton.addListener(new ClickListener() {
                        public void clicked(InputEvent event, float x, float y) {
                            InventoryDialog.this.showPage(clickedPage, (String)pages.get(clickedPage));
                        }
                    });
                    isNew = unlocked.contains(page, true);
                } else {
                    pageButton = ImageFactory.atlasImage(Atlases.guiAtlas, "paper_icon_off");
                }

                this.slotGroup.addActor(pageButton);
                // Icons sit 100 apart, starting 32 from the left, with rows going downward from
                // the top.
                pageButton.setX((float)column * 100.0F + 32.0F);
                pageButton.setY(-pageButton.getHeight() - (float)row * 100.0F - 10.0F);
                this.pageButtons.add(pageButton);
                if (isNew) {
                    Actor newMarker = ImageFactory.atlasImage(Atlases.guiAtlas, "circle_red");
                    this.slotGroup.addActor(newMarker);
                    newMarker.setX(pageButton.getRight() - 13.0F);
                    newMarker.setY(pageButton.getTop() + 6.0F, 2);
                }

                Actor pageNumberLabel = UiUtils.createLabel(GameSettings.languageTable.getLanguageIndex() == 1 ? "Hal " + page : "Page " + page, Fonts.buttonFont, Color.BLACK);
                this.slotGroup.addActor(pageNumberLabel);
                pageNumberLabel.setX(pageButton.getX(1), 1);
                pageNumberLabel.setY(pageButton.getY() - 25.0F);
                ++page;
                // Stops after the highest page; page numbers above 9 have no cell.
                if (page > lastPage) {
                    break grid;
                }
            }
        }

        this.showHighlights();
    }

    /**
     * Shows one page of nine cosmetics from relics, trinkets and charms, joined in that order.
     * Example: 20 items give 3 pages, and page 1 shows items 9 to 17. Each slot keeps its item as
     * user object for useItem, and the item matching the GamePrefs selection is highlighted.
     */
    private void showInventoryPage(int page) {
        this.pageIndex = page;
        this.panel.setTitle(GameSettings.languageTable.getText(60));
        this.title = GameSettings.languageTable.getText(60);
        Array items = new Array();
        items.addAll(Inventory.getInstance().getRelics());
        items.addAll(Inventory.getInstance().getTrinkets());
        items.addAll(Inventory.getInstance().getCharms());
        int count = items.size;
        int pageCount = (int)Math.ceil((float)count / 9.0F);
        this.buildGrid(3, 3);
        int itemIndex = page * 9;

        // Stops at nine slots or at the end of the list, so the last page may be partly empty.
        for(int slotIndex = 0; slotIndex < 9 && itemIndex != items.size; ++slotIndex) {
            Object item = items.get(itemIndex);
            Image icon = null;
            ItemSlot slot = (ItemSlot)this.slots.get(slotIndex);
            slot.setUserObject(item);
            if (item instanceof Hat) {
                Hat hat = (Hat)item;
                icon = ImageFactory.atlasImage(Atlases.guiAtlas, hat.getIconName());
                if (hat.getId() == GamePrefs.getInstance().getSelectedHatId()) {
                    slot.setHighlighted(true);
                }
            } else if (item instanceof Glasses) {
                Glasses glasses = (Glasses)item;
                icon = ImageFactory.atlasImage(Atlases.guiAtlas, glasses.getIconName());
                if (glasses.getId() == GamePrefs.getInstance().getSelectedGlassesId()) {
                    slot.setHighlighted(true);
                }
            } else if (item instanceof Skin) {
                Skin skin = (Skin)item;
                icon = ImageFactory.atlasImage(Atlases.guiAtlas, skin.getKey());
                if (skin.getId() == GamePrefs.getInstance().getHeroType()) {
                    slot.setHighlighted(true);
                }
            }

            slot.setIcon(icon);
            ++itemIndex;
        }

        // The switcher appears only when there is more than one page and receives the page number
        // one-based. Value 1 asks for the next page and 2 for the previous one; each call rebuilds
        // the grid, which removes this switcher along with the slot group's other children.
        if (count > 9) {
            final PageSwitcher switcher = new PageSwitcher(page + 1, pageCount);
            this.slotGroup.addActor(switcher);
            switcher.setX(this.panel.getWidth() / 2.0F - 13.0F, 1);
            switcher.setY(-400.0F);
            switcher.setListener(new Listener() {
                public void onValueChanged(int value, int extra) {
                    if (value == 1) {
                        InventoryDialog.this.showInventoryPage(InventoryDialog.this.pageIndex + 1);
                    } else if (value == 2) {
                        InventoryDialog.this.showInventoryPage(InventoryDialog.this.pageIndex - 1);
                    }

                }
            });
        }

        if (this.scrollbar != null) {
            this.scrollbar.remove();
            this.scrollbar = null;
        }

        // Puts a fresh idle Hero at the side panel's horizontal centre, 100 up; without a side
        // panel none is shown.
        if (this.sidePanel != null) {
            this.scrollbar = new Hero();
            this.sidePanel.addActor(this.scrollbar);
            this.scrollbar.enterIdle();
            this.scrollbar.setX(this.sidePanel.getWidth() / 2.0F);
            this.scrollbar.setY(100.0F);
        }

    }

    /**
     * Reports the chosen cosmetic's id with one action per kind, then rebuilds the current page so
     * the highlights re-read GamePrefs. Does nothing when locked.
     */
    private void useItem(Object item) {
        if (!this.locked) {
            if (item instanceof Hat) {
                Hat hat = (Hat)item;
                this.notifyRange(ACTION_USE_ITEM, hat.getId());
            } else if (item instanceof Skin) {
                Skin skin = (Skin)item;
                this.notifyRange(ACTION_USE_WEAPON, skin.getId());
            } else if (item instanceof Glasses) {
                Glasses glasses = (Glasses)item;
                this.notifyRange(ACTION_USE_ACCESSORY, glasses.getId());
            }

            this.clearSlots();
            this.showInventoryPage(this.pageIndex);
        }

    }

    /**
     * Supplies the world and player that showHighlights measures distances against.
     */
    public void setContext(LevelScreen world, Hero player) {
        this.player = player;
        this.world = world;
    }

    /**
     * Rebuilds the weapon grid at once only if the weapon tab was last opened; otherwise the new
     * value applies the next time that tab opens.
     */
    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
        if (this.lastTab == 0) {
            this.showEquipmentList();
        }

    }

    public void setPrimaryLabel(String label) {
        this.primaryLabel = label;
    }

    /**
     * Places a left-aligned label just above the side panel's top; ignored when there is no side
     * panel.
     */
    public void addSideText(String text) {
        if (this.sidePanel != null) {
            Actor label = UiUtils.createLabel(text, Fonts.bodyFont, Fonts.accentColor);
            this.sidePanel.addActor(label);
            label.setX(0.0F);
            label.setY(this.sidePanel.getHeight() + 10.0F);
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setAltLabel(String label) {
        this.altLabel = label;
    }

    /**
     * Applies drag momentum to the open note label: speed falls by 10% each frame and stops below
     * 1. Example: 600 becomes 540, which moves the label 9 at 1/60 s per frame. The clamps keep
     * the label's bottom at or below the clip's bottom and its top at or above the clip's top.
     */
    public void act(float delta) {
        super.act(delta);
        if (this.scrollVelocity != 0.0F) {
            this.scrollVelocity *= 0.9F;
            if (Math.abs(this.scrollVelocity) < 1.0F) {
                this.scrollVelocity = 0.0F;
            }

            if (this.pageLabel != null) {
                this.pageLabel.setY(this.pageLabel.getY() + delta * this.scrollVelocity);
                if (this.pageLabel.getY() > 0.0F) {
                    this.pageLabel.setY(0.0F);
                }

                if (this.pageLabel.getTop() < this.contentHeight) {
                    this.pageLabel.setY(this.contentHeight, 2);
                }
            }
        }

    }

    /**
     * Lays out the dimmed backdrop, a 450x420 panel, the optional side panel to its left, the tab
     * column at the panel's right, the slot group and the close button, then opens the first tab.
     */
    public InventoryDialog(float width, float height, boolean withSidePanel, boolean canGiveUp) {
        this.setTransform(false);
        this.setSize(width, height);
        this.background = new ColorPanel(width, height, 0.6F);
        this.canGiveUp = canGiveUp;
        this.addActor(this.background);
        this.panel = new Dialog("", 450.0F, 420.0F, false);
        this.addActor(this.panel);
        // With a side panel, the panel sits 100 left of the screen centre; otherwise it is
        // recentred below.
        this.panel.setX(this.getWidth() / 2.0F - 100.0F);
        this.panel.setY(this.getHeight() / 2.0F - this.panel.getHeight() / 2.0F);
        this.mainPage = new Group();
        this.mainPage.setTransform(false);
        this.panel.addActor(this.mainPage);
        this.overlay = new Group();
        this.overlay.setTransform(false);
        this.panel.addActor(this.overlay);
        if (withSidePanel) {
            this.sidePanel = this.buildSidePanel();
            this.addActor(this.sidePanel);
            // The side panel sits 170 left of centre, with its top 30 below the panel's top.
            this.sidePanel.setX(this.getWidth() / 2.0F - this.sidePanel.getWidth() - 170.0F);
            this.sidePanel.setY(this.panel.getTop() - 30.0F, 2);
        } else {
            this.panel.setX(this.getWidth() / 2.0F - this.panel.getWidth() / 2.0F);
        }

        Image divider = new Image(new NinePatch(Atlases.guiAtlas.findRegion("ivt_v"), 1, 1, 6, 6));
        divider.setSize(2.0F, 300.0F);
        this.mainPage.addActor(divider);
        divider.setX(this.panel.getWidth() - 100.0F);
        divider.setY(this.panel.getHeight() - divider.getHeight() - 80.0F);
        this.tabHighlight = new Image(new NinePatch(Atlases.guiAtlas.findRegion("ivt_btn_tab"), 2, 12, 12, 12));
        this.tabHighlight.setSize(75.0F, 54.0F);
        this.mainPage.addActor(this.tabHighlight);
        this.tabHighlight.setX(this.panel.getWidth() - 100.0F);
        this.tabHighlight.setY(100.0F);
        Array tabIcons = new Array();
        tabIcons.add("weapon_icon");
        tabIcons.add("item_icon");
        tabIcons.add("equipment_icon");
        // The cosmetics tab appears only when a relic, trinket or charm exists, and the notes tab
        // only when a page has been viewed. Tabs stack in list order, so notes follows cosmetics,
        // but tab indexes come from icon names: 3 for notes and 4 for cosmetics.
        if (Inventory.getInstance().getRelics().size > 0 || Inventory.getInstance().getTrinkets().size > 0 || Inventory.getInstance().getCharms().size > 0) {
            tabIcons.add("tshirt_icon");
        }

        if (DiaryCache.getInstance().getViewedPages().size() > 0) {
            tabIcons.add("note_icon");
        }

        // The first tab sits 140 below the panel top, and each following tab 55 lower.
        float tabX = this.panel.getWidth() - 60.0F;
        float tabY = this.panel.getHeight() - 140.0F;

        for(int i = 0; i < tabIcons.size; ++i) {
            final String iconName = (String)tabIcons.get(i);
            Image icon = ImageFactory.atlasImage(Atlases.guiAtlas, iconName);
            this.mainPage.addActor(icon);
            icon.setPosition(tabX - icon.getWidth() / 2.0F, tabY + 8.0F);
            final FrameButton tab = new FrameButton(64.0F, 53.0F, false);
            this.mainPage.addActor(tab);
            tab.setX(tabX - 30.0F);
            tab.setY(tabY);
            if (iconName.equals("weapon_icon")) {
                tab.setTabIndex(0);
            }

            if (iconName.equals("item_icon")) {
                tab.setTabIndex(1);
            }

            if (iconName.equals("equipment_icon")) {
                tab.setTabIndex(2);
            }

            if (iconName.equals("note_icon")) {
                tab.setTabIndex(3);
            }

            if (iconName.equals("tshirt_icon")) {
                tab.setTabIndex(4);
            }

            tab.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    InventoryDialog.this.onTabClicked(tab);
                }
            });
            this.tabs.add(tab);
            tabY -= 55.0F;
        }

        this.slotGroup.setTransform(false);
        this.slotGroup.setX(12.0F);
        this.slotGroup.setY(this.panel.getHeight() - 66.0F);
        this.mainPage.addActor(this.slotGroup);
        final Actor closeButton = ButtonFactory.createImageButton("close_btn");
        this.panel.addActor(closeButton);
        closeButton.setX(this.panel.getWidth() - 30.0F);
        closeButton.setY(this.panel.getHeight() - 66.0F);
        // In a detail view the close button returns to the main page; only from the main page does
        // it report ACTION_CLOSE.
        closeButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (!InventoryDialog.this.mainPage.isVisible()) {
                    InventoryDialog.this.showMainPage();
                } else {
                    InventoryDialog.this.notifyIndex(ACTION_CLOSE);
                }

                SoundManager.getInstance().play("click");
            }
        });
        // The weapon tab is always first, so the dialog opens on it, and activeTab -1 makes sure
        // it builds.
        this.onTabClicked((FrameButton)this.tabs.first());
    }

    /**
     * A 78x78 grid cell with a fixed index; its icon button reports CLICKED to the listener set in
     * buildGrid.
     */
    private static class ItemSlot extends NotifyingGroup {
        public static final int CLICKED = IdGenerator.nextId();
        private FlagButton icon;
        private Image highlight;
        private int index;

        public ItemSlot(int index) {
            this.setTransform(false);
            Actor background = new Image(new NinePatch(Atlases.guiAtlas.findRegion("ivt_item_bg"), 12, 12, 12, 12));
            background.setSize(78.0F, 78.0F);
            this.addActor(background);
            this.setSize(background.getWidth(), background.getHeight());
            this.index = index;
        }

        public int getIndex() {
            return this.index;
        }

        /**
         * Needs setIcon first; blocks touches on the whole slot and disables the icon.
         */
        public void disable() {
            this.setTouchable(Touchable.disabled);
            this.icon.setEnabled(false);
        }

        /**
         * The highlight covers the whole slot but takes no touches, so clicks still reach the
         * icon.
         */
        public void setHighlighted(boolean highlighted) {
            if (highlighted) {
                this.highlight = new Image(new NinePatch(Atlases.guiAtlas.findRegion("ivt_cell_hilite"), 14, 14, 14, 14));
                this.highlight.setSize(this.getWidth(), this.getHeight());
                this.addActor(this.highlight);
                this.highlight.setTouchable(Touchable.disabled);
            } else if (this.highlight != null) {
                this.highlight.remove();
                this.highlight = null;
            }

        }

        /**
         * Wraps the image in a FlagButton centred in the slot; each call adds a new button.
         */
        public void setIcon(Image image) {
            this.addActor(this.icon = new FlagButton(image));
            this.icon.setX(this.getWidth() / 2.0F - this.icon.getWidth() / 2.0F);
            this.icon.setY(this.getHeight() / 2.0F - this.icon.getHeight() / 2.0F);
            this.icon.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    ItemSlot.this.notifyIndex(ItemSlot.CLICKED);
                }
            });
        }

        /**
         * Moves the icon by the given amounts; call it after setIcon.
         */
        public void offsetIcon(float dx, float dy) {
            Actor target = this.icon;
            target.setX(target.getX() + dx);
            target = this.icon;
            target.setY(target.getY() + dy);
        }
    }
}
