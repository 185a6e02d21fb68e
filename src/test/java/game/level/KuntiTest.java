package game.level;

import static org.junit.Assert.assertSame;

import game.enemy.Hero;
import game.enemy.KuntiEnemy;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** The kunti of level03 shows, vanishes and comes back beside the hero until it strikes him. */
public class KuntiTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    @Test
    public void theKuntiAppearsBesideTheHeroAndStrikesHim() {
        LevelFixture f = new LevelFixture("level03", 1, 3);
        Hero hero = f.level.player;
        KuntiEnemy kunti = f.find(KuntiEnemy.class);
        // The hero waits 150 from where it stands.
        Headless.run(() -> hero.setPosition(kunti.getX() - 150, hero.getY()));
        float full = hero.getStamina();
        for (int i = 0; i < 120 && hero.getStamina() == full; i++) {
            Headless.advance(0.25f);
        }
        assertSame(kunti, hero.getLastHitter());
    }
}
