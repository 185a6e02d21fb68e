package com.ralronix.poconghunter3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game4.Atlases;
import app.game4.Inventory;
import app.ids.Weapon;
import game.item.Pickup;
import testsupport.GlStandIn;

/** A cloud save loaded on a device whose bag has moved on: by Google's Load and by a recovery code. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class CloudLoadTest {
    private AndroidLauncher launcher;

    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Array<Runnable> posted = new Array<>(launcher.getRunnables());
        launcher.getRunnables().clear();
        for (Runnable r : posted)
            r.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device keeps playing after the save: it sells the item, spends gold and finds another weapon, unsaved. */
    private static void moveTheBagOn() {
        Inventory bag = Inventory.getInstance();
        bag.takeItem(1);
        bag.addGold(-300);
        bag.addWeapon(Weapon.forId(4));
    }

    private static void assertTheSavedBag() {
        Inventory bag = Inventory.getInstance();
        assertTrue(bag.hasWeapon(3));
        assertFalse(bag.hasWeapon(4));
        assertEquals(1, bag.countItems(1));
        assertEquals(500, bag.getGold());
        assertEquals(500, GamePrefs.getInstance().getTttnccooValue());
    }

    @Test
    public void aLoadedSaveBringsItsWeaponsItemsAndGoldBack() throws Exception {
        // the desktop natives decode the atlas page; the activity loads none of its own
        GdxNativesLoader.load();
        GdxNativesLoader.disableNativesLoading = true;
        Field prefs = GamePrefs.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Inventory.reset();
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        settle();
        // no GL frame runs here: the GL stand-in takes the level atlas that weapons and items show
        Gdx.gl = Gdx.gl20 = GlStandIn.create();
        Atlases.levelAtlas = new TextureAtlas(Gdx.files.absolute(new File("src/main/assets/atlas/level.atlas").getAbsolutePath()));
        GameController.iab.onEvent(12, null);
        settle();

        Inventory bag = Inventory.getInstance();
        bag.addGold(500 - bag.getGold());
        assertTrue(bag.addWeapon(Weapon.forId(3)));
        assertTrue(bag.addItem(Pickup.create(1, null)));
        GamePrefs.getInstance().flush();
        settle();
        String save = GamePrefs.getInstance().exportEncoded();

        moveTheBagOn();
        GameController.iab.onEvent(7, null);
        settle();
        GameController.iab.onEvent(9, null);
        settle();
        assertTheSavedBag();

        moveTheBagOn();
        GamePrefs.getInstance().setFbData(save);
        assertTheSavedBag();
    }
}
