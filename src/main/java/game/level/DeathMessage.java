/*
 * Builds the one-line cause-of-death text shown when the hero dies. deathMessage first returns any
 * pending message set through setPendingMessage. If there is none, it returns a fall message when
 * the hero's top is below 0. Otherwise it resolves the hero's last hitter: enemies go through
 * getMessageFor, and projectiles, hazards and other actors go through getHintMessage, which can
 * route back to getMessageFor for a projectile's enemy. Language index 1 picks the alternate
 * strings, and every other index gets English.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;

import app.collision.GameActor;
import app.game.LavaPool;
import app.game.PoisonGas;
import app.game.RotatingDurian;
import app.game.SolidBlock;
import app.game4.GameSettings;
import app.game4.LaserBeam;
import app.game4.RopeChain;
import game.enemy.BaseEnemy;
import game.enemy.BatEnemy;
import game.enemy.CrawlerEnemy;
import game.enemy.CrowEnemy;
import game.enemy.DiveEnemy;
import game.enemy.EnemyBoss;
import game.enemy.FireHeadEnemy;
import game.enemy.FlyingEnemy;
import game.enemy.GelundungEnemy;
import game.enemy.GendutEnemy;
import game.enemy.Hero;
import game.enemy.HontuBase;
import game.enemy.KuntiEnemy;
import game.enemy.Lele;
import game.enemy.NinjaEnemy;
import game.enemy.PalasikEnemy;
import game.enemy.PiniBoss;
import game.enemy.PocongEnemy;
import game.enemy.PuniEnemy;
import game.enemy.PunipiniEnemy;
import game.enemy.RopeEnemy;
import game.enemy.SkeletonBoss;
import game.enemy.SundelEnemy;
import game.enemy.SusterEnemy;
import game.enemy.SwordEnemy;

public class DeathMessage {
    /**
     * Read once at construction, so a language change made later does not reach an existing
     * instance.
     */
    private int lang;
    /**
     * An empty string means no override is pending, so deathMessage skips the override path.
     */
    private String forcedMsg = "";

    public DeathMessage() {
        lang = GameSettings.languageTable.getLanguageIndex();
    }

    public String deathMessage(Hero hero) {
        if (!forcedMsg.isEmpty()) {
            String ret = forcedMsg;

            // Cleared before returning, so the override covers one death only and the next call
            // falls back to normal resolution.
            forcedMsg = "";

            return ret;
        }

        // Checked before the last hitter, so a hero that was hit and then fell reports the fall.
        if (hero.getTop() < 0) return getFallMessage(hero);

        GameActor lastHitter = hero.getLastHitter();

        if (lastHitter!=null) {
            return getMessageFor(lastHitter);
        }


        // With no pending message, no fall and no recorded hitter, the result is an empty string.
        return "";
    }

    private String getBeeMessage() {
        if (lang==1) return "Mati disengat lebah";
        return "Stung by a bee";
    }

    private String getKnifeMessage() {
        if (lang==1) return "Mati kena pisau";
        return "Hit by a knife";
    }

    private String getPocongMessage(PocongEnemy pocong) {
        String msg = "Killed by Pocong";

        if (lang==1) msg = "Mati dibunuh Pocong";

        // Later checks overwrite earlier ones, so a ninja kick wins over sliding, and sliding wins
        // over the plain text. For example, a sliding ninja in mid-kick reads "Killed by Ninja
        // kick".
        if (pocong.isSliding()) {
            msg = "Killed by sliding Pocong";
            if (lang==1) msg = "Mati kena sliding Pocong";
        }

        // NinjaEnemy reaches this method because it is a PocongEnemy subtype, as the cast shows.
        if (pocong instanceof NinjaEnemy) {
            NinjaEnemy ninja = (NinjaEnemy) pocong;
            if (ninja.isKungfuing()) {
                msg = "Killed by Ninja kick";
                if (lang==1) msg = "Mati kena tendangan ninja";
            }
        }

        return msg;
    }

    /**
     * Maps non-enemy killers to text by testing types in order, so the first matching type
     * decides. An actor that matches none gives an empty string.
     */
    private String getHintMessage(GameActor source) {
        if (source instanceof Knife) {
            return getKnifeMessage();
        }

        if (source instanceof Bee) {
            return getBeeMessage();
        }

        if (source instanceof LaserBeam) {
            String msg = "Hit by laser";
            if (lang==1) msg = "Mati kena laser";
            return msg;
        }

        if (source instanceof Shuriken) {
            String msg = "Hit by shuriken";
            if (lang==1) msg = "Mati kena shuriken";
            return msg;
        }

        if (source instanceof CrowEnemy) {
            String msg = "Killed by a crow";
            if (lang==1) msg = "Mati dibunuh burung gagak";
            return msg;
        }

        if (source instanceof SundelEnemy.SwipeEffect) {
            String msg = "Killed by Sundel Bolong";
            if (lang==1) msg = "Mati dibunuh Sundel Bolong";
            return msg;
        }

        // Two projectile types are handled. The enemy-package one credits its owner, and the one
        // in this package credits its target, each only when that actor is a BaseEnemy; otherwise
        // the result is empty.
        if (source instanceof game.enemy.Projectile) {
            GameActor src = ((game.enemy.Projectile) source).owner;

            if (src instanceof BaseEnemy) {
                return getMessageFor(src);
            }
        } else if (source instanceof Projectile) {
            GameActor src = ((Projectile) source).getTarget();

            if (src instanceof BaseEnemy) {
                return getMessageFor(src);
            }
        } else {
            if (source instanceof LavaPool) {
                String msg = "Boiled on lava";
                if (lang==1) msg = "Direbus di lava";
                return msg;
            }

            if (source instanceof BatEnemy) {
                String msg = "Bitten by a bat";
                if (lang==1) msg = "Digigit kelelawar";
                return msg;
            }

            if (source instanceof PoisonGas) {
                String msg = "Gas poisoning";
                if (lang==1) msg = "Mati keracunan gas";
                return msg;
            }

            if (source instanceof RopeChain.HeadActor) {
                String msg = "Killed by Pulung gantung";
                if (lang==1) msg = "Mati dibunuh Pulung gantung";
                return msg;
            }

            if (source instanceof SolidBlock) {
                String msg = "Killed by a spike";
                if (lang==1) msg = "Mati kena duri";
                return msg;
            }

            if (source instanceof RotatingDurian) {
                String msg = "Killed by a durian";
                if (lang==1) msg = "Mati kena durian";
                return msg;
            }
        }

        return "";
    }

    /**
     * Branches are tested top to bottom and the first instanceof match returns, so a class that
     * extends one listed earlier gets the earlier text. A BaseEnemy with no matching branch yields
     * an empty string and is never passed to getHintMessage.
     */
    private String getMessageFor(GameActor enemy) {
        if (enemy instanceof BaseEnemy) {
            BaseEnemy base = (BaseEnemy) enemy;

            if (base instanceof PocongEnemy) {
                return getPocongMessage((PocongEnemy) base);
            } else if (base instanceof SusterEnemy) {
                String msg = "Killed by drifting Nurse";
                if (lang==1) msg = "Dibunuh suster ngesot";
                return msg;
            } else if (base instanceof KuntiEnemy) {
                String msg = "Killed by Kuntilani";
                if (lang==1) msg = "Dibunuh Kunti";
                return msg;
            } else if (base instanceof SkeletonBoss) {
                String msg = "Killed by a Skeleton";
                if (lang==1) {
                    // Picks one of two wordings at random on each call, so the same death can read
                    // differently if the message is asked for twice.
                    if (MathUtils.randomBoolean()) msg = "Dibunuh tengkorak";
                    else msg = "Dibunuh tulang";
                }
                return msg;
            } else if (base instanceof EnemyBoss) {
                String msg = "Killed by Wewe";
                if (lang==1) msg = "Dibunuh Wewe";
                return msg;
            } else if (base instanceof PalasikEnemy) {
                String msg = "Killed by Palasik";
                if (lang==1) msg = "Dibunuh Palasik";
                return msg;
            } else if (enemy instanceof SundelEnemy) {
                String msg = "Killed by Sundel Bolong";
                if (lang==1) msg = "Mati dibunuh Sundel Bolong";
                return msg;
            } else if (enemy instanceof GelundungEnemy) {
                String msg = "Killed by Gundul Peringis";
                if (lang==1) msg = "Mati dibunuh Gundul Peringis";
                return msg;
            } else if (enemy instanceof FireHeadEnemy) {
                String msg = "Killed by Banaspati";
                if (lang==1) msg = "Mati dibunuh Banaspati";
                return msg;
            } else if (enemy instanceof RopeEnemy) {
                String msg = "Killed by Pulung gantung";
                if (lang==1) msg = "Mati dibunuh Pulung gantung";
                return msg;
            } else if (enemy instanceof FlyingEnemy) {
                String msg = "Killed by Oreng Pote";
                if (lang==1) msg = "Mati dibunuh Oreng Pote";
                return msg;
            } else if (enemy instanceof CrawlerEnemy) {
                String msg = "Killed by miner Skeleton";
                if (lang==1) msg = "Mati dibunuh tengkorak tambang";
                return msg;
            } else if (enemy instanceof SwordEnemy) {
                String msg = "Killed by Crowbar Tongue";
                if (lang==1) msg = "Mati dibunuh Lidah Linggis";
                return msg;
            } else if (enemy instanceof HontuBase) {
                String msg = "Killed by Hontu";
                if (lang==1) msg = "Mati dibunuh Hontu";
                return msg;
            } else if (enemy instanceof GendutEnemy) {
                String msg = "Killed by Kentung";
                if (lang==1) msg = "Mati dibunuh Kentung";
                return msg;
            } else if (enemy instanceof PuniEnemy) {
                String msg = "Killed by Puni";
                if (lang==1) msg = "Mati dibunuh Puni";
                return msg;
            } else if (enemy instanceof PiniBoss) {
                String msg = "Killed by Pini";
                if (lang==1) msg = "Mati dibunuh Pini";
                return msg;
            } else if (enemy instanceof PunipiniEnemy) {
                String msg = "Killed by Puni Pini";
                if (lang==1) msg = "Mati dibunuh Puni Pini";
                return msg;
            } else if (enemy instanceof Lele) {
                String msg = "Killed by Lele";
                if (lang==1) msg = "Mati dibunuh Lele";
                return msg;
            } else if (enemy instanceof DiveEnemy) {
                String msg = "Killed by Humpback Fish";
                if (lang==1) msg = "Mati dibunuh Siluman Ikan Bungkuk";
                return msg;
            }

            return "";
        }

        // Non-enemy killers go to the hint lookup, which may call back here with a projectile's
        // enemy. That call passes a BaseEnemy, so it returns from the branch above and the
        // recursion ends.
        return getHintMessage(enemy);
    }

    /**
     * Only language index 1 has a separate text for guarding while falling; English always gets
     * the same text.
     */
    private String getFallMessage(Hero hero) {
        if (lang==1) {
            if (hero.isGuarding()) return "Mati nyebur jurang, pantat terbakar";
            return "Mati nyebur jurang";
        }

        return "Fall to cliff";
    }

    /**
     * Overrides only the next deathMessage result, which consumes it. Passing an empty string
     * cancels a pending override.
     */
    public void setPendingMessage(String msg) {
        forcedMsg = msg;
    }
}
