/*
 * Turns level-map enemy names into enemy instances. createEnemy switches on the name and builds
 * the matching BaseEnemy subclass from the spawn data. Where a type needs extra settings it reads
 * them from the spawn's map object, and at the end it copies that object's id onto the enemy.
 * isEnemyName checks names against a fixed list kept apart from the switch cases, so adding an
 * enemy type means updating both.
 */
package game.level;

import com.badlogic.gdx.maps.MapObject;

import app.ids.Weapon;
import effects.BoneStepEffect;
import app.maps.MapUtils;
import game.enemy.BaseEnemy;
import game.enemy.BatBoss;
import game.enemy.BossFourEnemy;
import game.enemy.Boss1Enemy;
import game.enemy.CrawlerEnemy;
import game.enemy.CrocodileBoss;
import game.enemy.DiveEnemy;
import game.enemy.EdgeAwareEnemy;
import game.enemy.EnemyBoss;
import game.enemy.FireHeadEnemy;
import game.enemy.FlyingEnemy;
import game.enemy.GelundungEnemy;
import game.enemy.GendutEnemy;
import game.enemy.GenderuwoBoss;
import game.enemy.HontuBoss;
import game.enemy.HontuBoss2;
import game.enemy.HontuEnemy;
import game.enemy.KnifeBossEnemy;
import game.enemy.KuntiEnemy;
import game.enemy.LaserEnemy;
import game.enemy.LeakBoss;
import game.enemy.Lele;
import game.enemy.MoleEnemy;
import game.enemy.MonkeyEnemy2;
import game.enemy.MummyEnemy;
import game.enemy.NinjaEnemy;
import game.enemy.PalasikEnemy;
import game.enemy.PiniBoss;
import game.enemy.PocongBoss;
import game.enemy.PocongEnemy;
import game.enemy.PuniEnemy;
import game.enemy.PunipiniEnemy;
import game.enemy.RopeEnemy;
import game.enemy.ScorpioEnemy;
import game.enemy.ScreamEnemy;
import game.enemy.SkeletonBoss;
import game.enemy.SlingshotEnemy;
import game.enemy.SpotlightEnemy;
import game.enemy.SringeEnemy;
import game.enemy.SundelEnemy;
import game.enemy.SusterEnemy;
import game.enemy.SuanggiBoss;
import game.enemy.SwordEnemy;
import game.enemy.ThrowerEnemy;
import game.enemy.TrolleyActor;
import game.enemy.Tuyul;

public class EnemyFactory {
    /**
     * The names isEnemyName recognises, matched by a linear scan with exact, case-sensitive
     * comparison.
     */
    private final String[] enemyNames = {"enemy1", "enemy1_smart", "enemy1_1", "enemy1_2", "enemy1_w", "enemy1_3", "enemy1_3_spotlight",
            "enemy2", "enemy2_1", "enemy2_2", "enemy2_w",
            "enemy3", "enemy3_1",
            "enemy4", "enemy4_1",
            "enemy5", "enemy6",
            "enemy_mole",
            "monkey",
            "boss_1", "leak",
            "enemy7", "enemy8", "enemy9",
            "enemy10", "enemy10_1",
            "suanggi",
            "enemy11",
            "enemy12",
            "enemy13",
            "jongkie",
            "enemy14",
            "enemy15",
            "boss_bat",
            "enemy16",
            "enemy17",
            "enemy18",
            "hontuged",
            "enemy19",
            "puni", "pini",
            "punipini",
            "enemy20",
            "enemy21",
            "buaya",
            "scorpio",
            "enemy22",
            "poge",
            "genderuwo",
    };

    /**
     * Builds a teleporting enemy: enemy3_1 gets the KnifeBossEnemy subtype and any other name gets
     * a plain KuntiEnemy. The caller passes spawnData.mapObject as object, and its properties are
     * read, so it must be non-null here. The teleport limits come from min_teleport and
     * max_teleport, and an absent key leaves that side at 0.
     */
    private KuntiEnemy createTeleportEnemy(String name, MapObject object, BaseEnemy.SpawnData spawnData) {
        KuntiEnemy enemy;

        if (name.equals("enemy3_1"))
            enemy = new KnifeBossEnemy(spawnData);
        else
            enemy = new KuntiEnemy(spawnData);

        float l_extLeft = 0;
        if (object.getProperties().containsKey("min_teleport"))
            l_extLeft = MapUtils.getFloat(object.getProperties(), "min_teleport");

        float r_extRight = 0;
        if (object.getProperties().containsKey("max_teleport"))
            r_extRight = MapUtils.getFloat(object.getProperties(), "max_teleport");

        // setRange takes the right extent first and the left one second, so the max_teleport value
        // is passed before the min_teleport value.
        enemy.setRange(r_extRight, l_extLeft);

        return enemy;
    }

    public BaseEnemy createEnemy(String enemy, BaseEnemy.SpawnData spawnData) {
        // Stays null when no case matches the name, and null is then what the caller gets back.
        BaseEnemy enemy1 = null;

        switch (enemy) {
            // Every case builds one enemy and ends in break, except the armed skeleton case below,
            // so only one constructor normally runs.
            case "enemy1":
                enemy1 = new PocongEnemy(spawnData);
                break;
            case "enemy2":
                enemy1 = new SusterEnemy(spawnData);
                break;
            case "enemy3":
            // Both names share one builder, which picks the subtype from the name it is given.
            case "enemy3_1":
                enemy1 = createTeleportEnemy(enemy, spawnData.mapObject, spawnData);
                break;
            // This case has no break. After building and arming the skeleton it falls into enemy4,
            // whose null check keeps the instance already built. For example, "enemy4_1" gives a
            // SkeletonBoss with weapon id 3 and a bone step spawn item, while "enemy4" gives a
            // bare SkeletonBoss.
            case "enemy4_1":
                enemy1 = new SkeletonBoss(spawnData);

                enemy1.equipWeapon(Weapon.forId(3));
                enemy1.addSpawnItem(new BoneStepEffect());
            case "enemy4":
                if (enemy1 == null)
                    enemy1 = new SkeletonBoss(spawnData);

                break;
            case "enemy5":
                enemy1 = new EnemyBoss(spawnData);
                break;
            case "enemy6":
                enemy1 = new PalasikEnemy(spawnData);
                break;
            case "enemy7":
                enemy1 = new SundelEnemy(spawnData);

                break;
            case "enemy8":
                enemy1 = new GelundungEnemy(spawnData);
                break;
            case "enemy9":
                enemy1 = new FireHeadEnemy(spawnData);
                break;
            case "monkey":
                enemy1 = new MonkeyEnemy2(spawnData);
                break;
            case "enemy10_1":
                enemy1 = new TrolleyActor(spawnData);
                break;
            case "enemy1_3_spotlight":
                enemy1 = new SpotlightEnemy(spawnData);
                break;
            case "hontuged":
                enemy1 = new HontuBoss(spawnData);
                break;
            case "leak":
                enemy1 = new LeakBoss(spawnData);
                break;
            case "pini":
                enemy1 = new PiniBoss(spawnData);
                break;
            case "poge":
                enemy1 = new PocongBoss(spawnData);
                break;
            case "puni":
                enemy1 = new PuniEnemy(spawnData);
                break;
            case "buaya":
                enemy1 = new CrocodileBoss(spawnData);
                break;
            case "genderuwo":
                enemy1 = new GenderuwoBoss(spawnData);
                break;
            case "punipini":
                enemy1 = new PunipiniEnemy(spawnData);
                break;
            case "enemy1_smart":
                enemy1 = new EdgeAwareEnemy(spawnData);
                break;
            case "enemy1_1":
                // laser_type defaults to 0, both when the property is absent and when the spawn
                // has no map object.
                int laserType = 0;

                if (spawnData.mapObject != null) {
                    laserType = MapUtils.getInt(spawnData.mapObject.getProperties(), "laser_type", 0);
                }

                enemy1 = new LaserEnemy(spawnData, laserType);

                break;
            case "enemy1_2":
                enemy1 = new NinjaEnemy(spawnData);
                break;
            case "enemy1_3":
                enemy1 = new Tuyul(spawnData);
                break;
            case "enemy2_1":
                enemy1 = new SlingshotEnemy(spawnData);
                break;
            case "enemy2_2":
                enemy1 = new SringeEnemy(spawnData);
                break;
            case "enemy_mole":
                // The bullet property defaults to 0 when it is absent from the map object.
                int bullet = MapUtils.getInt(spawnData.mapObject.getProperties(), "bullet", 0);

                enemy1 = new MoleEnemy(spawnData, bullet);

                break;
            case "scorpio":
                enemy1 = new ScorpioEnemy(spawnData);
                break;
            case "boss_bat":
                enemy1 = new BatBoss(spawnData);
                break;
            // enemy10 and enemy10_1 both build a TrolleyActor.
            case "enemy10":
                enemy1 = new TrolleyActor(spawnData);
                break;
            case "enemy11":
                enemy1 = new RopeEnemy(spawnData);
                break;
            case "enemy12":
                enemy1 = new FlyingEnemy(spawnData);
                break;
            case "enemy13":
                enemy1 = new ScreamEnemy(spawnData);
                break;
            case "enemy14":
                enemy1 = new CrawlerEnemy(spawnData);
                break;
            case "enemy15":
                enemy1 = new SwordEnemy(spawnData);
                break;
            case "enemy16":
                enemy1 = new HontuBoss2(spawnData);
                break;
            case "enemy17":
                enemy1 = new ThrowerEnemy(spawnData);
                break;
            case "enemy18":
                enemy1 = new HontuEnemy(spawnData);
                break;
            case "enemy19":
                enemy1 = new GendutEnemy(spawnData);
                break;
            case "enemy20":
                enemy1 = new Lele(spawnData);
                break;
            case "enemy21":
                enemy1 = new DiveEnemy(spawnData);
                break;
            case "enemy22":
                enemy1 = new MummyEnemy(spawnData);
                break;
            case "jongkie":
                enemy1 = new BossFourEnemy(spawnData);
                break;
            case "suanggi":
                enemy1 = new SuanggiBoss(spawnData);
                break;
            case "boss_1":
                enemy1 = new Boss1Enemy(spawnData);
                break;
        }

        // The id is taken from the map object's id property. Enemies spawned without a map object
        // keep the id they were constructed with.
        if (enemy1 != null && spawnData.mapObject != null) {
            enemy1.setId(MapUtils.getInt(spawnData.mapObject.getProperties(), "id"));
        }

        return enemy1;
    }

    /**
     * Returns true only for an exact entry in enemyNames; a null name returns false.
     */
    public boolean isEnemyName(String name) {
        for (String s : enemyNames) {
            if (s.equals(name)) return true;
        }

        return false;
    }
}
