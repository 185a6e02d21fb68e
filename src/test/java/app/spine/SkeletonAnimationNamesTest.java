/*
 * NAMES holds one line per skeleton: a key, a colon and a space, then animation names separated by
 * single spaces. The key before the colon names the skeleton file and may add, after a slash, an
 * atlas to load instead of the one named after the skeleton. For each line the test builds a
 * SpineActor, using that atlas if its file exists and otherwise the shared level atlas. It looks
 * every name up in the skeleton data and gathers each failure as "skeleton:name". All lines are
 * checked in one headless pass.
 */
package app.spine;

import static org.junit.Assert.assertEquals;

import app.game4.AssetFiles;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import testsupport.Headless;

/**
 * Every animation the code plays by name (setAnimation, setAnimationWithListener,
 * setTrackAnimation with a literal, or a variable set from literals) on each skeleton, as the
 * classes that load it and their superclasses name it; names played only behind hasAnimation are
 * left out. The npc skeletons are those of npc/*.json, loaded by the map's npc or the scene's own
 * class (latto_npc npc4, slingshot_npc npc3, VillageHouseScreen's v1_p3, MonkeyTugScreen's kun_old).
 */
public class SkeletonAnimationNamesTest {
    /**
     * Each entry reads "skel: a b c" or "skel/atlas: a b c" with exactly one space after the colon
     * and between names. The parser skips two characters after ':' and splits on single spaces, so
     * a double space would add an empty name to the check. Names are looked up exactly as written,
     * capitals included.
     */
    private static final String[] NAMES = {
        "ascetic: idle idle_bring throw",
        "boss_bat: attack attack2 attack_up attacked died down down2 fly fly_bring go_up idle laugh revive scream",
        "buaya_putih: Dead Hurt attack attack3 attack_down attack_jump attack_splat attack_tail attack_tail2 idle jump jump_down jump_up landing landing2 laugh revive run ward",
        "bungkuk: Dead attack attack2 attack_air dive dive_attack dive_attack_jump dive_dying dive_hurt hurt idle jump landing laugh run stomp_ward",
        "croc: eat",
        "crow: fly",
        "dk: action idle",
        "dodo: idle",
        "duck: attacked idle jump swim walk",
        "enemy12: attack attack_punch attack_roll attacked died dizzy fly idle laugh laugh2",
        "enemy13: attack attack_to_left attacked attacked_form_left died died_to_right idle laugh scream scream_to_left",
        "enemy_g: attack attack2 attack_rope attacked die dizzy hang idle jump landing laugh",
        "fire_head: attacked chase idle laugh patrol show throw",
        "fixer: idle talk",
        "frog: idle jump_down jump_up",
        "genderuwo: attack attack_air attack_dash attack_weapon attacked catch_helmet catch_shield catch_sword dying idle jump landing landing2 laugh long_jump_start parry_bot parry_top revive run stomp_ward summon_helmet summon_shield summon_sword throw_weapon ward",
        "gendut: attacked attacked2 died idle jump jump_attack landing laugh run walk",
        "gndl: attack attacked gelundung idle laugh show",
        "hand_trap: hide rise rise_catch set slam1 slam2",
        "hero: attack attack_jump attack_jump_down attack_laser attack_last attack_run attack_run2 attack_stab attack_success attack_super attacked attacked3 bounced bounced_jump brake bring_item bring_lantern bring_lantern2 bring_lantern_dive burnt burnt_end celebrate1 crawl crawl_attacked crawl_bring_lantern crawl_died crawl_idle dance died died_shield dive_attack dive_attacked dive_died dive_drown dive_move dizzy dodge drink drop drown fall fart finish fishing geli give glued grabbed helming helming_air idle idle_boring idle_boring2 idle_boring3 idle_boring3_b idle_boring4 idle_boring4_b idle_cold idle_standby itch jump jump_attack_laser jump_down jump_no_w kun2 landing laugh laugh2 pant pass rub run run_back run_bottom run_mud shock sit sit2 sit_fire slammed sleep sleepy slingshot slingshot_launch slingshot_launch_air slip sneeze snoring stomp talk tengok throw throw_jump throw_knife throw_knife_jump tired walk walk_desert walk_proud walk_rain ward ward_jump ward_up weapon_energize weapon_up",
        "hero2: attack attack_jump attacked beaten fireball fireball_jump idle idle2 jump kick landing laugh pick_weapon rise run sleep",
        "hontu1: attack attack_dash attack_up attacked die idle laugh step",
        "hontu2: attack attacked die idle jump landing laugh throw",
        "hontu3: attack die idle laugh run show step",
        "hontuged/hontu_boss: attack1 attack2 attack_root attack_tebang attacked attacked2 die idle laugh revive run ward ward2",
        "jongkie: attack attack2 attack_head attack_head2 attack_mud attacked die dizzy idle jump landing laugh revive step",
        "kesper: idle throw",
        "kun: idle",
        "kun2: idle",
        "kun_old: idle jump landing walk worship",
        "kunti: attack attack2 attack3 attack4 attack5 attack6 attack_air attack_down attack_down2 attack_glue attack_glue2 attacked descent die dizzy fall fly idle laugh pant",
        "leak: attack1 attack1_air attack2 attacked1 attacked2 died dizzy grab idle jump jump_up landing laugh punch ram1 ram2 revive walk",
        "lele: Dead Dead2 Hurt Hurt2 Run Run2 attack dive dive_attack dive_splat idle laugh",
        "llgs: attack attacked die dizzy idle kick landing laugh step",
        "monkey: attack_hand attack_jump attack_kick attacked attacked2 back eat idle idle2 jump jump2 kick landing laugh pre_jump run run2 throw tired worship",
        "mumi: attack attack_bandage attack_blow attacked dive dive_chase dizzy dying idle jump_up landing laugh post_roll pre_roll ready_jump slide",
        "ninja: attack attack_blow attack_kungfu attacked dive dive_chase dizzy dodge dying idle jump_up landing laugh ready_jump run slide throw",
        "npc: idle",
        "npc1: idle run",
        "npc2_hero: attack attacked beaten idle jump landing pick_weapon rise run slingshot",
        "npc3: attack attacked beaten idle jump landing pick_weapon rise run slingshot",
        "npc4: fall idle latto-latto rise",
        "npc5: hungry idle sleep work work2",
        "npc6: idle",
        "palasik: attack attack2 attacked chase died dizzy idle laugh patrol",
        "pini: attack1 attack2 attack3 attack_up attacked chase died escape fly fusion idle laugh revive",
        "pocong: attack attack_blow attack_laser attacked dive dive_chase dizzy dying idle jump_up landing laugh ready_jump slide",
        "pocong_boss: attack attack2 attack_bullet attacked attacked2 dying idle jump landing laser laugh revive slide slide_end",
        "poyul: attack attack_blow attack_tuyul attack_tuyul_bullet attacked dive dive_chase dizzy dying idle jump_up landing laugh ready_jump slide spotlight",
        "puni: attack attack_up attacked chase dash died fly fusion idle laugh revive throw",
        "punipini: attack1 attack2 attacked chase died fly idle laugh revive",
        "scorpio: died idle laugh run show",
        "sheep: idle",
        "skeleton_2: attack attack2 attack_droop attacked crawl dizzy idle idle_droop jump landing laugh walk walk_droop",
        "skeleton_boss/tengkorak_boss: attack_down attack_punch attack_super1 attack_super2 attacked close_attack die grab_throw idle landing laugh revive walk",
        "skul_head: attack idle laugh",
        "suanggi: attack attack_nyiruk attacked died idle laugh nyiruk revive throw",
        "sundel: attack attack_null attacked close_attack died dizzy fly idle laugh suck",
        "suster: attack attacked dash die dizzy idle laugh move",
        "suster_sringe: attack attacked dash die dizzy idle laugh move sringe",
        "suster_ss: attack attacked dash die dizzy idle laugh move ss ss2",
        "tengkorak: attack attack_jump_weapon attack_jump_weapon2 attack_meteor attack_sword attack_sword2 attacked dash dive dive_attack_sword dizzy drop_head fly grabbed idle jump landing laugh meteor_landing parry pick_head step step2 stomped",
        "tuyul: attacked bring die idle laugh roll run_bot run_top run_top_trolley show show_trolley",
        "v1_p1: idle",
        "v1_p3: hand idle laugh sleep",
        "wewe: attack attack2 attacked cangkul died dive dive_attack dizzy idle idle_droop ilikitik jump kick landing laugh run run_droop walk walk_droop",
    };

    /**
     * Each skeleton is loaded as Npc.setupSkeleton loads one (its own atlas where it has one, else
     * the level atlas; hontuged and skeleton_boss with the atlas their boss class names), and every
     * name the code plays on it is there. Nothing waits for "idle" (it loops or holds its first
     * frame); every other name lasts, so a completion the code waits for comes.
     */
    @Test
    public void everyAnimationTheCodePlaysIsInItsSkeleton() {
        // Atlas and skeleton loading happen inside Headless.call, where the headless application
        // is set up, and the findings come back as a plain list.
        List<String> missing = Headless.call(() -> {
            // Loaded once and shared by every skeleton that has no atlas file of its own.
            TextureAtlas level = new TextureAtlas(AssetFiles.resolveFile("atlas/level.atlas"));
            List<String> out = new ArrayList<>();
            for (String line : NAMES) {
                // Appending "/" before splitting means a key with no slash still gives the
                // skeleton in files[0]. String.split drops trailing empty strings, so "hero/"
                // yields one element and "hontuged/hontu_boss/" yields two.
                String[] files = (line.substring(0, line.indexOf(':')) + "/").split("/");
                String skel = files[0];
                // For example, "hontuged/hontu_boss" reads anim/hontuged.skel with
                // anim/hontu_boss.atlas, while "croc" tries anim/croc.atlas.
                String atlas = "anim/" + (files.length > 1 ? files[1] : skel) + ".atlas";
                // The existence check alone picks between the named atlas and the level atlas, so
                // a missing atlas file raises no error here.
                SpineActor actor = AssetFiles.resolveFile(atlas).exists()
                        ? new SpineActor(AssetFiles.resolveFile(atlas), AssetFiles.resolveFile("anim/" + skel + ".skel"))
                        : new SpineActor(level, AssetFiles.resolveFile("anim/" + skel + ".skel"));
                // indexOf(':') + 2 skips the colon and the single space after it, so "croc: eat"
                // yields just ["eat"].
                for (String name : line.substring(line.indexOf(':') + 2).split(" ")) {
                    // The name is only looked up in the skeleton data behind the actor's animation
                    // state; nothing is set or played.
                    Animation a = actor.getAnimationState().getData().getSkeletonData().findAnimation(name);
                    // A name fails if the skeleton lacks it, or if its duration is not positive
                    // and the name is not "idle". For example, a zero-length "idle" on dodo
                    // passes, but a zero-length "fly" on crow would be reported as "crow:fly".
                    if (a == null || (a.getDuration() <= 0 && !name.equals("idle"))) {
                        // Only the skeleton part of the key is recorded, so a miss on the hontuged
                        // line reads "hontuged:name" without the atlas.
                        out.add(skel + ":" + name);
                    }
                }
            }
            return out;
        });
        // Comparing against an empty list makes the failure message show every missing entry at
        // once.
        assertEquals(new ArrayList<String>(), missing);
    }
}
