/*
 * Turns a level name into the LevelScreen subclass that runs it, through one shared factory
 * instance. The name is tested against exact names first and then against name prefixes, in one
 * if-else chain, so the first branch that matches decides the class. A few branches also set a
 * stage number on the new screen before returning it. Any name that no branch accepts still gets a
 * plain LevelScreen, so callers never have to handle a missing screen.
 */
package game.level;

import game.level2.CrashLevel;
import game.level2.FogLevel;
import game.level2.IntroLevel;
import game.level2.NpcLevel;
import game.level2.WalkLevel;
import game.level2.WindLevel;

import game.scene.AsceticLevel;
import game.scene.AsceticScene;
import game.scene.BananaScene;
import game.scene.BetrayalLevel;
import game.scene.BossLevel;
import game.scene.BossWaveLevel;
import game.scene.ChairPuzzleLevel;
import game.scene.ChaseLevel;
import game.scene.ChestRoomStage;
import game.scene.CaveEggScene;
import game.scene.CrocodileLevel;
import game.scene.ConstellationLevel;
import game.scene.DirectionPuzzleLevel;
import game.scene.DoorPairScene;
import game.scene.DuckHouseScene;
import game.scene.ExitScene;
import game.scene.FadeOutLevel;
import game.scene.FadeStartScreen;
import game.scene.FocusLevel;
import game.scene.FurnitureShopScene;
import game.scene.GuardLevel;
import game.scene.GuardianLevel;
import game.scene.HauntedForestScene;
import game.scene.HeroTwoLevel;
import game.scene.IntroScene;
import game.scene.KesChatScene;
import game.scene.KunVillageScene;
import game.scene.LiftLevel;
import game.scene.MonkeyTugScreen;
import game.scene.NinjaLevel;
import game.scene.PausableLevel;
import game.scene.ProximityScene;
import game.scene.PromoLevel;
import game.scene.QuizLevel;
import game.scene.RaftScreen;
import game.scene.RewardLevel;
import game.scene.ShortcutBossLevel;
import game.scene.ShrineScene;
import game.scene.SlingshotLevel;
import game.scene.TensionScene;
import game.scene.TensionScreen;
import game.scene.ThresholdTensionScreen;
import game.scene.TimedSwitchScene;
import game.scene.VillageTrainingScene;
import game.scene.TransitionScene;
import game.scene.TentDoorScene;
import game.scene.VillageHouseScreen;
import game.scene.VillageLevel;
import game.scene.VillageRewardScene;
import game.scene.VillageUndergroundScreen;
import game.scene.VillagerScene;

import stage.CheckpointStage;
import stage.DuckStage;
import stage.ItemStage;
import stage.SimpleStage;
import stage.TimedStage;

public class ActorFactory {

    /**
     * Created on the first getInstance call and then returned by every later call.
     */
    private static ActorFactory instance;

    public static ActorFactory getInstance() {
        if (instance == null) {
            instance = new ActorFactory();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain a factory.
     */
    private ActorFactory() {
    }

    /**
     * name must be non-null, because equals is called on it. An unknown name yields a plain
     * LevelScreen, so the result is never null.
     */
    public LevelScreen create(String name, LevelScreen.Config config) {
        // Stays null when no branch below matches; the return statement then substitutes a plain
        // LevelScreen.
        LevelScreen r = null;
        if (name.equals("i_0")) {
            r = new FogLevel(name, config);
        } else if (name.equals("i_0b") || name.equals("i_0c")) {
            // The outer test lets only "i_0b" and "i_0c" reach this point, so exactly one of the
            // two inner branches always runs.
            final WindLevel level = new WindLevel(name, config);
            // "i_0b" gets stage 1 and "i_0c" gets stage 2. Both are set on the same WindLevel
            // class before it is returned.
            if (name.equals("i_0b")) {
                level.setStage(1);
            } else if (name.equals("i_0c")) {
                level.setStage(2);
            }
            r = level;
        } else if (name.equals("i_0d")) {
            final CrashLevel level = new CrashLevel(name, config);
            // The stage is set right after construction, so the screen has it before any caller
            // sees the screen.
            level.setStage(3);
            r = level;
        } else if (name.equals("i_1")) {
            r = new IntroLevel(name, config);
        } else if (name.equals("i_2")) {
            r = new WalkLevel(name, config);
        } else if (name.equals("i_3")) {
            r = new NpcLevel(name, config);
        } else if (name.equals("vill_0")) {
            r = new VillageTrainingScene(name, config);
        } else if (name.equals("vill_0_house_1")) {
            r = new PromoLevel(name, config);
        } else if (name.equals("vill_0_house_2")) {
            r = new QuizLevel(name, config);
        } else if (name.equals("vill_0_house_3")) {
            r = new VillageHouseScreen(name, config);
        } else if (name.equals("vill_1")) {
            r = new KunVillageScene(name, config);
        } else if (name.equals("vill_1_house_1")) {
            r = new BananaScene(name, config);
        } else if (name.equals("bridge")) {
            r = new CrocodileLevel(name, config);
        } else if (name.equals("island_1")) {
            r = new MonkeyTugScreen(name, config);
        } else if (name.equals("test_npc")) {
            r = new ShrineScene(name, config);
        } else if (name.equals("tent_decor")) {
            r = new FurnitureShopScene(name, config);
        } else if (name.equals("vill_0_house_hero")) {
            r = new ChestRoomStage(name, config);
        } else if (name.equals("vill_0_end")) {
            r = new BetrayalLevel(name, config);
        } else if (name.indexOf("level_boss") == 0) {
            // These are exact matches inside the prefix family. For example, "level_boss1" and
            // "level_boss10" each map to their own class, while an unlisted "level_boss3" stays
            // null here.
            if (name.equals("level_boss1")) {
                r = new DoorPairScene(name, config);
            } else if (name.equals("level_boss2")) {
                r = new TimedSwitchScene(name, config);
            } else if (name.equals("level_boss3b")) {
                r = new ThresholdTensionScreen(name, config);
            } else if (name.equals("level_boss4")) {
                r = new AsceticScene(name, config);
            } else if (name.equals("level_boss5")) {
                r = new BossLevel(name, config);
            } else if (name.equals("level_boss6")) {
                r = new ShortcutBossLevel(name, config);
            } else if (name.equals("level_boss7")) {
                r = new TensionScene(name, config);
            } else if (name.equals("level_boss8")) {
                r = new LiftLevel(name, config);
            } else if (name.equals("level_boss9")) {
                r = new ChairPuzzleLevel(name, config);
            } else if (name.equals("level_boss10")) {
                r = new GuardianLevel(name, config);
            }
            // Any other boss level falls back to the generic boss screen
            if (r == null) {
                r = new TensionScreen(name, config);
            }
        } else if (name.equals("tent_merchant") || name.equals("tent_merchant2") || name.equals("tent_fixer")) {
            r = new TentDoorScene(name, config);
        } else if (name.equals("vill_2")) {
            r = new VillageLevel(name, config);
        } else if (name.equals("vill_2_enemy")) {
            r = new NinjaLevel(name, config);
        } else if (name.equals("vill_3")) {
            r = new ChaseLevel(name, config);
        } else if (name.equals("vill_3_short")) {
            r = new RewardLevel(name, config);
        } else if (name.equals("goa35b") || name.equals("test_cave_stick")) {
            r = new CaveEggScene(name, config);
        } else if (name.equals("bat_try")) {
            r = new PausableLevel(name, config);
        } else if (name.equals("level_5-7b")) {
            // The fully qualified name is needed because the simple name IntroLevel is already
            // imported from game.level2 and used for "i_1".
            r = new game.scene.IntroLevel(name, config);
        } else if (name.equals("vill_ug")) {
            r = new VillageUndergroundScreen(name, config);
        } else if (name.equals("vill_ug_cave1")) {
            r = new AsceticLevel(name, config);
        } else if (name.equals("vill_ug_cave2")) {
            r = new ConstellationLevel(name, config);
        } else if (name.equals("vill_ug_rec")) {
            r = new DirectionPuzzleLevel(name, config);
        } else if (name.equals("vill_ug_rec_end")) {
            r = new GuardLevel(name, config);
        } else if (name.equals("vill_5")) {
            r = new HauntedForestScene(name, config);
        } else if (name.equals("slingshot")) {
            r = new SlingshotLevel(name, config);
        } else if (name.equals("vill_6")) {
            r = new RaftScreen(name, config);
        } else if (name.equals("vill_7_0")) {
            r = new VillageRewardScene(name, config);
        } else if (name.equals("vill_7_1")) {
            r = new VillagerScene(name, config);
        } else if (name.indexOf("maze_") == 0 || name.indexOf("test_maze") == 0) {
            r = new ProximityScene(name, config);
        } else if (name.equals("vill_0_col")) {
            r = new BossWaveLevel(name, config);
        } else if (name.equals("vill_0_clear")) {
            r = new IntroScene(name, config);
        } else if (name.equals("vill_0_dock")) {
            r = new TransitionScene(name, config);
        } else if (name.equals("vill_0_dock2")) {
            r = new FadeStartScreen(name, config);
        } else if (name.equals("vill_9")) {
            r = new FadeOutLevel(name, config);
        } else if (name.indexOf("santai") == 0 || name.indexOf("goa_san") == 0) {
            r = new FocusLevel(name, config);
        } else if (name.indexOf("revive_boss") == 0) {
            r = new ExitScene(name, config);
        } else if (name.equals("end1")) {
            r = new HeroTwoLevel(name, config);
        } else if (name.equals("goa_kes") || name.equals("goa_kes2")) {
            r = new KesChatScene(name, config);
        } else if (name.equals("vill_8")) {
            r = new DuckHouseScene(name, config);
        } else if (name.indexOf("duck_") == 0) {
            r = new DuckStage(name, config);
        } else if (name.indexOf("tunnel_") == 0) {
            r = new SimpleStage(name, config);
        } else if (name.indexOf("hit_") == 0) {
            r = new ItemStage(name, config);
        } else if (name.indexOf("coin_") == 0) {
            r = new CheckpointStage(name, config);
        } else if (name.indexOf("time_") == 0) {
            r = new TimedStage(name, config);
        }
        // The fallback keeps this method from ever returning null.
        return r == null ? new LevelScreen(name, config) : r;
    }
}
