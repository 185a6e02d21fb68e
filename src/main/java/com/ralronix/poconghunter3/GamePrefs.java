package com.ralronix.poconghunter3;

import app.screen.UiUtils;

import game.item.Pickup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import app.ids.Weapon;

import app.game4.GameHolder;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.SoundManager;

import app.events.DataStore;

/**
 * A single store over DataStore. Keys must stay exactly as written, since values already saved are
 * found only by the same key string.
 */
public class GamePrefs extends DataStore {

    private static GamePrefs instance;

    /**
     * The store name is chosen on the first call from GameSettings.tutorialShown. Later changes to
     * that setting don't switch the store.
     */
    public static GamePrefs getInstance() {
        if (instance == null) {
            String packageName;

            if (GameSettings.tutorialShown) {
                packageName = "com.ralronix.poconghunter3_tester_1";
            } else {
                packageName = "com.ralronix.poconghunter3";
            }

            instance = new GamePrefs(packageName, new DataStore.Listener() {
                @Override
                public void onFlushed() {
                    Gdx.app.log("Data", "data flushed");

                    GameController.iab.onEvent(8, null);
                }

                @Override
                public void onCleared() {
                    System.out.println("data tampered");
                    NativeBridge.getInstance().openLink("DATA tampered");
                }
            }, null);

        }
        return instance;
    }

    /**
     * Caps the combined length of the item, weapon and coin bonus lists.
     */
    private int maxSlots = 5;

    private GamePrefs(
            String name,
            Listener listener,
            Checksummer checksumFunction) {
        super(name, listener, checksumFunction);
    }

    public void setUiScale(float value) {
        putString("uiscl", String.valueOf(value));
    }

    public float getUiScale() {
        // Unparseable text reads as 0, and anything below 1 is raised to 1. For example, "0.5"
        // returns 1 and "1.25" returns 1.25.
        float value = UiUtils.parseFloatOrZero(getString("uiscl", "1"));
        return value < 1f ? 1f : value;
    }

    /**
     * The argument is ignored, and this always returns 11.
     */
    public int getFixedLimit(int PAnum) {
        return 11;
    }

    public void setDalyCount(int value) {
        putInt("daly_rrwwdd", value);
    }

    public void incrementDalyCount() {
        setDalyCount(getDalyCount() + 1);
    }

    // Fb logged in?
    public boolean isFbLoggedIn() {
        return getBool("fb_logged_in1", false);
    }

    public void setFbLoggedIn(boolean value) {
        putBool("fb_logged_in1", value);
    }

    public boolean isMmttuid() {
        return getBool("mmttuid", false);
    }

    public void setHstlpFlag() {
        putBool("hstlp1", true);
    }

    public boolean isHstlpFlag() {
        return getBool("hstlp1", false);
    }

    public void setUserIdFlag(boolean value) {
        putBool("mmttuid", value);
        // Setting true also pauses sounds and mutes the game. Setting false undoes both.
        SoundManager.getInstance().setPaused(value);
        GameHolder.game.setMuted(value);
    }

    public boolean isPurchaser() {
        return getBool("purchaser", false);
    }

    public void setPurchaser(boolean value) {
        putBool("purchaser", value);
    }

    public boolean isGoogleLoggedIn() {
        return getBool("google_logged_in1", false);
    }

    public void setGoogleLoggedIn(boolean value) {
        putBool("google_logged_in1", value);
    }

    public int getObggCountA() {
        // getInt returns a long, so the cast keeps only the low 32 bits.
        return (int) getInt("00-obggnummrrwwsssa", 3);
    }

    public int getObggCountB() {
        return (int) getInt("bggnummrrwwsssa", 3);
    }

    public void setObggCounts(int avalue, int bvalue) {
        putInt("00-obggnummrrwwsssa", avalue);
        putInt("bggnummrrwwsssa", bvalue);
    }

    public int getDalyCount() {
        return (int) getInt("daly_rrwwdd", 0);
    }

    public int getDshhoLl() {
        return (int) getInt("dshho_ll_spkkk", 0);
    }

    public void setDshhoLl(int value) {
        putInt("dshho_ll_spkkk", value);
        // Some setters also write their key through with updateExisting; plain putInt setters don't.
        updateExisting("dshho_ll_spkkk");
    }

    public void setDshhoLlgSpkkk(int value) {
        putInt("dshho_llg_spkkk", value);
        updateExisting("dshho_llg_spkkk");
    }

    public int getDshhoLlgSpkkk() {
        return (int) getInt("dshho_llg_spkkk", 0);
    }

    public void setHrrhtt(int value) {
        putInt("hrrhtt-htaaa", value);
        updateExisting("hrrhtt-htaaa");
    }

    public int getHrrhttHtaaa() {
        return (int) getInt("hrrhtt-htaaa", 0);
    }

    public void setHrrvccpp(int value) {
        putInt("hrrvccppwwnn", value);
    }

    public int getHrrvccpp() {
        // The default of -1 separates never-set from a stored 0.
        return (int) getInt("hrrvccppwwnn", -1);
    }

    public void setPggllvvliidi(int value) {
        putInt("pggllvvliidi", value);
    }

    public int getPggllvvValue() {
        return (int) getInt("pggllvvliidi", 1);
    }

    public void setPpggrrsst(int value) {
        putInt("ppggrrsstggdii", value);
    }

    public int getPpggrrsstValue() {
        return (int) getInt("ppggrrsstggdii", 0);
    }

    // Both values joined as "ppggrrsst-pggllvv".
    public String getCombinedPggValue() {
        // With both values unset this returns "0-1".
        return getPpggrrsstValue() + "-" + getPggllvvValue();
    }

    public void setTivtwwpnvv(String value) {
        putString("tivtwwpnvv", value);
    }

    public String getStoredToken() {
        return getString("tivtwwpnvv", "");
    }

    public boolean isMiniaudio() {
        return getBool("miniaudio", true);
    }

    public void setMiniaudio(boolean value) {
        putBool("miniaudio", value);
    }

    // TTT PPB
    public void setTttppbllko(int value) {
        // Written with putDigits, so it must be read back through getDigits, not getInt.
        putDigits("tttppbllko", value);
    }

    public int getTttppbValue() {
        return (int) getDigits("tttppbllko", 0);
    }

    public void addTttppValue(int value) {
        // This is a read-modify-write on int, so large sums wrap around.
        int before = getTttppbValue();
        before += value;
        setTttppbllko(before);
    }

    // TTT NCCOO
    public void setTttnccooo(int value) {
        putDigits("tttnccooo", value);
    }

    public int getTttnccooValue() {
        return (int) getDigits("tttnccooo", 0);
    }

    public void addTttnccooValue(int value) {
        int before = getTttnccooValue();
        before += value;
        setTttnccooo(before);
    }

    public void setDlrwdValue(String value) {
        putString("dlrwdSStK", value);
    }

    public String getDlrwdValue() {
        return getString("dlrwdSStK", "");
    }

    public void setEqeqwwmpt(String value) {
        putString("eqeqwwmpt", value);
    }

    public String getEqeqwwmpt() {
        return getString("eqeqwwmpt", "");
    }

    public void setQzzzzpp(String value) {
        putString("qzzzzpphlo11", value);
    }

    public String getQzzzzpp() {
        return getString("qzzzzpphlo11", "");
    }

    public void setQzllkddtt(int value) {
        putInt("qzllkddtt6", value);
    }

    public void setQwwzzz(int value) {
        putInt("qwwzzz_Dacttt", value);
    }

    public int getQzllkddtt() {
        return (int) getInt("qzllkddtt6", 0);
    }

    public int getQwwzzzValue() {
        return (int) getInt("qwwzzz_Dacttt", -1);
    }

    public void setDpp1Www1(String value) {
        // getInstance() returns this same object once it exists.
        getInstance().putString("dpp1_wwwpss1", value);
        getInstance().addString("dpp1_wwwpss1");
    }

    public void setDpp1Www2(String value) {
        getInstance().putString("dpp1_wwwpss__2", value);
        getInstance().addString("dpp1_wwwpss__2");
    }

    public String getDpp1Value() {
        return getInstance().getString("dpp1_wwwpss1", "");
    }

    public String getDpp1Value2() {
        return getInstance().getString("dpp1_wwwpss__2", "");
    }

    public void setHrooLiiFlag(boolean value) {
        putString("hroo_lggl_llrrugg_lii", value ? "1" : "0");

        // addString is called only while music is disabled. The value itself is stored either way.
        if (!GameSettings.musicEnabled) {
            addString("hroo_lggl_llrrugg_lii");
        }
    }

    public boolean isHrooLii() {
        return getString("hroo_lggl_llrrugg_lii", "").equals("1");
    }

    public void setHrooEnabled(boolean value) {
        if (value) {
            putString("hroo_lggl_llrrugg", "1");

            if (!GameSettings.musicEnabled) {
                addString("hroo_lggl_llrrugg");
            }
        } else {
            putString("hroo_lggl_llrrugg", "0");
        }
    }

    public boolean isHrooLggl() {
        return getString("hroo_lggl_llrrugg", "").equals("1");
    }

    public void setLvlvFlag(boolean value) {
        getInstance().putBool("lvlv_qqrsss_cnmttc", value);
    }

    public boolean isLvlvFlag() {
        return getInstance().getBool("lvlv_qqrsss_cnmttc", false);
    }

    public void setFhhrrpEnabled(boolean value, boolean flush) {
        putString("fhhrrp_pplttpp2", value ? "1" : "0");

        if (flush) {
            // The flag only decides whether addString is called. putString happens in both cases.
            addString("fhhrrp_pplttpp2");
        }
    }

    public boolean isFhhrrpEnabled() {
        // The default is "0" here and "" in the other flag getters. Both read as false.
        return getString("fhhrrp_pplttpp2", "0").equals("1");
    }

    public void setFhrrooop(boolean value) {
        putBool("fhrrooop_hhoose_rmmmm_121", value);
    }

    public boolean isFhrrooop() {
        return getBool("fhrrooop_hhoose_rmmmm_121", false);
    }

    public void setPtyllValue(int PAnum, int PBnum, long value) {
        // PAnum=2 and PBnum=5 give "ptyll5--11d32". Reading an unset key returns -1.
        String key = "ptyll" + PBnum + "--11d3" + PAnum;
        putInt(key, value);
        updateExisting(key);
    }

    public long getPtyllValue(int PAnum, int PBnum) {
        return getInt("ptyll" + PBnum + "--11d3" + PAnum, -1);
    }

    public void setSt10Pt(int value) {
        putInt("st10_pt", value);
    }

    public int getSt10Pt() {
        return (int) getInt("st10_pt", 0);
    }

    // H P P D D
    public void setHhppdd22(boolean value) {
        putBool("hhppdd_ppetppa_22", value);
    }

    public boolean isHhppdd22() {
        return getBool("hhppdd_ppetppa_22", false);
    }

    public void setHhppdd232(boolean value) {
        putBool("hhppdd_ppetppa_232", value);
    }

    public boolean isHhppdd232() {
        return getBool("hhppdd_ppetppa_232", false);
    }

    // K D D K N N _ H H - J B
    public int[] getKddknnJb() {
        return getIntArray("kddknn_hh-jb");
    }

    public void setListJb(int[] list) {
        putIntArray("kddknn_hh-jb", list);
    }

    // IVVLLG RRMKY
    public void setIvvllgrrmkyFlag() {
        putBool("ivvllgrrmkkyyy", true);
    }

    public boolean isIvvllgrrmkyFlag() {
        return getBool("ivvllgrrmkkyyy", false);
    }

    // HRRNSH
    public void setHrrnshFlag() {
        putBool("hrrnshssstrnnn", true);
    }

    public boolean isHrrnshFlag() {
        return getBool("hrrnshssstrnnn", false);
    }

    // D C R list
    private void saveDcrList(int[] list) {
        putIntArray("dcr_pplkncb_hhrr_hhss", list);
    }

    /**
     * tar must be at least as long as src.
     */
    private void copyArray(int[] src, int[] tar) {
        for (int i = 0; i < src.length; i++) {
            tar[i] = src[i];
        }
    }

    public void addDcrValue(int value) {
        int[] list = getDcrList();
        // Appends by copying into an array one longer. There is no cap, and duplicates are kept.
        int[] newList = new int[list.length + 1];
        copyArray(list, newList);
        newList[list.length] = value;

        saveDcrList(newList);
    }

    // P L C list
    private void savePlcList(int[] list) {
        putIntArray("plc_pplkncb_hhrr_hhss", list);
    }

    public void addPlcValue(int value) {
        int[] list = getIntArray("plc_pplkncb_hhrr_hhss");
        int[] newList = new int[list.length + 1];
        copyArray(list, newList);
        newList[list.length] = value;

        savePlcList(newList);
    }

    // D C R
    public int[] getDcrList() {
        return getIntArray("dcr_pplkncb_hhrr_hhss");
    }

    // P L C
    public int[] getPlcList() {
        return getIntArray("plc_pplkncb_hhrr_hhss");
    }

    public void setLanguage(int value) {
        putInt("lang4", value);

        if (GameSettings.languageTable != null) {
            // The value is stored even when no language table exists yet.
            GameSettings.languageTable.setLanguageIndex(value);
        }
    }

    public int getLang() {
        // Returns -1 until a language has been set.
        return (int) getInt("lang4", -1);
    }

    public void setIsdnrrmkyFlag() {
        putBool("isdnrrmkyyild", true);
    }

    public boolean isIsdnrrmkyFlag() {
        return getBool("isdnrrmkyyild", false);
    }

    public void setCpmFlag(boolean value) {
        putBool("cpmkinttscccc1", value);
    }

    public boolean isCpmFlag() {
        return getBool("cpmkinttscccc1", false);
    }

    public void setTthhhaaScp(int[] list) {
        putIntArray("tthhhaa-scp33", list);
    }

    public int[] getTthhhaaScp() {
        return getIntArray("tthhhaa-scp33");
    }

    // Returns a copy of the list without the first occurrence of value, or the list itself if absent.
    public int[] removeFromArray(int[] list, int value) {
        boolean found = false;
        for (int i : list) {
            if (value == i) {
                found = true;
                break;
            }
        }

        if (!found) {
            return list;
        }

        // Reached only after a match, so the list is never empty here.
        if (list.length == 0) {
            return new int[0];
        }

        int[] newList = new int[list.length - 1];
        int index = 0;
        boolean removed = false;

        for (int i : list) {
            if (removed == false && i == value) {
                removed = true;
            } else {
                newList[index] = i;
                index++;

                // Exactly one match is dropped. For example, [3,5,3] without 3 becomes [5,3].
                if (index == newList.length) break;
            }
        }

        return newList;
    }

    public boolean hasHhorrechValue(int PAnum, int mapNum) {
        // mapNum=3 and PAnum=7 give the key "hhorrech___cpp3007".
        return getBool("hhorrech___cpp" + mapNum + "00" + PAnum, false);
    }

    public void setHhorrechValue(int PAnum, int mapNum) {
        String key = "hhorrech___cpp" + mapNum + "00" + PAnum;
        putBool(key, true);
        updateExisting(key);
    }

    public int getTotalBonusCount() {
        return getBonusItems().length + getBonusWeapons().length + getBonusCoins().length;
    }

    // Maxeezee
    public boolean isMaxeezee(int PAnum) {
        return getBool("maxeezee__" + PAnum + "222", false);
    }

    public void setMaxeezeeFlag(int PAnum, boolean value) {
        putBool("maxeezee__" + PAnum + "222", value);
    }

    // Shield
    public void setShield(int value) {
        putInt("shield", value);
    }

    public int getShield() {
        return (int) getInt("shield", 0);
    }

    public void setCtrl(int value) {
        putInt("ctrl", value);
    }

    public int getCtrl() {
        return (int) getInt("ctrl", 0);
    }

    /** The mini-game's coin balance, kept as an encoded counter. */
    public int getCounterValue() {
        return (int) getDigits("ra_counter", 0);
    }

    /** Adds to the mini-game's coin balance; a negative value spends. */
    public void addCounterValue(int value) {
        putDigits("ra_counter", getCounterValue() + value);
    }

    // K D D K N N _ H H - G J B
    public int[] getKddknnGjb() {
        return getIntArray("kddknn_hh-gjb");
    }

    public void setKddknnGjb(int[] list) {
        putIntArray("kddknn_hh-gjb", list);
    }

    // Q Q Q U E E
    public int[] getQqqueeList() {
        return getIntArray("qqquee_littm2");
    }

    public void setQqqueeList(int[] list) {
        putIntArray("qqquee_littm2", list);
    }

    // Bonus
    public void addBonusItem(int PAnum) {
        // The cap counts all three bonus lists. With 2 items, 2 weapons and 1 coin stored, any
        // further add is ignored without notice.
        if (getTotalBonusCount() >= maxSlots) {
            return;
        }

        // Unknown pickup ids are rejected. addBonusCoin has no such check.
        if (Pickup.create(PAnum, null) == null) {
            return;
        }

        int[] list = getBonusItems();

        int[] newList = new int[list.length + 1];
        copyArray(list, newList);
        newList[list.length] = PAnum;

        getInstance().putIntArray("bonus_item", newList);
    }

    public void removeBonusItem(int PAnum) {
        int[] list = getBonusItems();
        int[] newList = removeFromArray(list, PAnum);

        getInstance().putIntArray("bonus_item", newList);
    }

    public int[] getBonusItems() {
        return getInstance().getIntArray("bonus_item");
    }

    // Bonus weapon
    public void addBonusWeapon(int PAnum) {
        if (getTotalBonusCount() >= maxSlots) {
            return;
        }

        Weapon weapon = Weapon.forId(PAnum);
        if (weapon == null) {
            return;
        }

        int[] list = getBonusWeapons();

        int[] newList = new int[list.length + 1];
        copyArray(list, newList);
        newList[list.length] = PAnum;

        getInstance().putIntArray("bonus_weapon", newList);
    }

    public void removeBonusWeapon(int PAnum) {
        int[] list = getBonusWeapons();
        int[] newList = removeFromArray(list, PAnum);

        getInstance().putIntArray("bonus_weapon", newList);
    }

    public int[] getBonusWeapons() {
        return getInstance().getIntArray("bonus_weapon");
    }

    // Bonus coins
    public void addBonusCoin(int PAnum) {
        if (getTotalBonusCount() >= maxSlots) return;

        int[] list = getBonusCoins();

        int[] newList = new int[list.length + 1];
        copyArray(list, newList);
        newList[list.length] = PAnum;

        getInstance().putIntArray("bonus_coins", newList);
    }

    public void removeBonusCoin(int PAnum) {
        int[] list = getBonusCoins();
        int[] newList = removeFromArray(list, PAnum);
        getInstance().putIntArray("bonus_coins", newList);
    }

    public int[] getBonusCoins() {
        return getInstance().getIntArray("bonus_coins");
    }

    // S A S A S
    public int[] getSasasList() {
        // Stored as comma-separated text. For example, "4,7" reads as [4,7], a non-numeric entry
        // reads as 0, and an empty value gives an empty array.
        String sString = getString("sasasnww_a_zqss1", "");
        if (sString.isEmpty()) return new int[0];

        String[] strList = sString.split(",");
        int[] list = new int[strList.length];

        for (int i = 0; i < strList.length; i++) {
            list[i] = UiUtils.parseIntOrZero(strList[i]);
        }
        return list;
    }

    public void addSasasValue(int value) {
        int[] oList = getSasasList();
        Array<Integer> list = new Array<>();

        for (int v : oList) {
            list.add(v);
        }

        list.add(value);

        // To string.
        StringBuilder sBuff = new StringBuilder();
        // The separator is written only between entries, so no trailing comma appears.
        for (int i = 0; i < list.size; i++) {
            sBuff.append(list.get(i));

            if (i < list.size - 1) {
                sBuff.append(",");
            }
        }

        putString("sasasnww_a_zqss1", sBuff.toString());
    }

    public void setStageBonusProgress(int mapNum, int value) {
        putInt("stage_bonus_progress1_" + mapNum, value);
    }

    public int getStageBonusProgress(int mapNum) {
        // An unset stage returns 1.
        return (int) getInt("stage_bonus_progress1_" + mapNum, 1);
    }

    @Override
    public void clear() {
        super.clear();
    }

    // Flush
    @Override
    public void flush() {
        // Inventory data is written into the store before the base flush, so it goes out in the
        // same write.
        if (Inventory.hasInstance()) { // I don't want to create.
            Inventory.getInstance().saveAll();
        }

        super.flush();
    }

    public String getStageName(int stage) {
        // Stages 1 to 9 read from GameSettings.languageTable, which must be set. Any other number
        // falls back to "Stage n".
        if (stage == 1) return GameSettings.languageTable.getText(30);
        else if (stage == 2) return GameSettings.languageTable.getText(36);
        else if (stage == 3) return GameSettings.languageTable.getText(54);
        else if (stage == 4) return GameSettings.languageTable.getText(59);
        else if (stage == 5) return GameSettings.languageTable.getText(64);
        else if (stage == 6) return GameSettings.languageTable.getText(66);
        else if (stage == 7) return GameSettings.languageTable.getText(68);
        else if (stage == 8) return GameSettings.languageTable.getText(69);
        else if (stage == 9) return GameSettings.languageTable.getText(70);
        else return "Stage " + stage;
    }

    public void setIvttitmm(String sResult) {
        putString("ivttitmmss", sResult);
    }

    public String getIvttitmm() {
        return getString("ivttitmmss", "");
    }

    public boolean isAudioOn() {
        return !isMmttuid();
    }

    // The map's qris spot opens once the weapon with type 10 is carried, as in IntroLevel.
    public boolean isQrisUnlocked() {
        return Inventory.getInstance().hasWeapon(10);
    }

    /**
     * Takes a save string recovered from the cloud in place of the local data and writes it out.
     */
    public void setFbData(String data) {
        importEncoded(data);
        // The bag is read again from the imported data, so the flush keeps it.
        Inventory.reset();
        flush();
    }

    // Inventory: the selected weapon (-1 none), items and equipment as Inventory writes them, and
    // the unlocked, hat, glasses and skin ids.
    public void setSelectedWeaponIndex(int value) {
        putInt("selected_weapon", value);
    }

    public int getSelectedWeaponIndex() {
        return (int) getInt("selected_weapon", -1);
    }

    // The hero's look: its type (skin), the worn hat and glasses ids, the long nose, and whether
    // the extra idle animation is unlocked.
    public int getHeroType() {
        return (int) getInt("hero_type", 0);
    }

    public void setHeroType(int value) {
        putInt("hero_type", value);
    }

    public int getSelectedHatId() {
        return (int) getInt("hat_id", 0);
    }

    public void setSelectedHatId(int value) {
        putInt("hat_id", value);
    }

    public int getSelectedGlassesId() {
        return (int) getInt("glasses_id", 0);
    }

    public void setSelectedGlassesId(int value) {
        putInt("glasses_id", value);
    }

    public boolean hasLongNose() {
        return getInt("long_nose", 0) != 0;
    }

    public void setLongNose(boolean value) {
        putInt("long_nose", value ? 1 : 0);
    }

    public boolean hasExtraIdle() {
        return getInt("extra_idle", 0) != 0;
    }

    public void setItemsData(String value) {
        putString("items", value);
    }

    public String getItemsData() {
        return getString("items", "");
    }

    public void setEquipmentData(String value) {
        putString("equipments", value);
    }

    public String getEquipmentData() {
        return getString("equipments", "");
    }

    public void setUnlockedIds(int[] list) {
        putIntArray("unlocked_ids", list);
    }

    public int[] getUnlockedIds() {
        return getIntArray("unlocked_ids");
    }

    public void setRelicIds(int[] list) {
        putIntArray("relic_ids", list);
    }

    public int[] getRelicIds() {
        return getIntArray("relic_ids");
    }

    public void setCharmIds(int[] list) {
        putIntArray("charm_ids", list);
    }

    public int[] getCharmIds() {
        return getIntArray("charm_ids");
    }

    public void setTrinketIds(int[] list) {
        putIntArray("trinket_ids", list);
    }

    public int[] getTrinketIds() {
        return getIntArray("trinket_ids");
    }

    // Story flags the scenes set once and read on later visits.
    public void setKunQuestDone() {
        putBool("kun_quest_done", true);
    }

    public boolean isKunQuestDone() {
        return getBool("kun_quest_done", false);
    }

    public void setIslandVisited() {
        putBool("island_visited", true);
    }

    public boolean isIslandVisited() {
        return getBool("island_visited", false);
    }

    public void setJourneyStarted() {
        putBool("journey_started", true);
    }

    public boolean isJourneyStarted() {
        return getBool("journey_started", false);
    }

    public void setHeroSleeping() {
        putBool("hero_sleeping", true);
    }

    public boolean isHeroSleeping() {
        return getBool("hero_sleeping", false);
    }

    public void setHouseOwned(boolean value) {
        putBool("house_owned", value);
    }

    public boolean isHouseOwned() {
        return getBool("house_owned", false);
    }

    public void setAsceticDone(boolean value) {
        putBool("ascetic_done", value);
    }

    public boolean isAsceticDone() {
        return getBool("ascetic_done", false);
    }

    public void setAsceticEventDone(boolean value) {
        putBool("ascetic_event_done", value);
    }

    public boolean isAsceticEventDone() {
        return getBool("ascetic_event_done", false);
    }

    public boolean isAsceticBonusUnlocked() {
        return getBool("ascetic_bonus_unlocked", false);
    }

    public boolean isFirstQuestDone() {
        return getBool("quest_1_done", false);
    }

    public boolean isSecondQuestDone() {
        return getBool("quest_2_done", false);
    }

    public boolean isThirdQuestDone() {
        return getBool("quest_3_done", false);
    }

    public boolean isIntroDone() {
        return getBool("intro_done", false);
    }

    public void setIntroDone() {
        putBool("intro_done", true);
    }

    // The cave egg's curse: set with the long nose, it keeps the cave scene from running again.
    public void setMapFlag(boolean value) {
        putBool("nose_cursed", value);
    }

    public boolean isNoseCursed() {
        return getBool("nose_cursed", false);
    }
}
