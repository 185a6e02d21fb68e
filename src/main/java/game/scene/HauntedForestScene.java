/*
 * Scripts a haunted-forest level: an intro that ends at a paid ticket box, a monkey that leaps to
 * trees, a tree event that moves the hero, and a bridge-building ending. createEntityFromObject
 * turns named map rectangles into a greeting trigger, the ticket box and monkey wood checks, and
 * loadLevel then finds the villager, the bridge lever and the monkey. Collision, dialog and HUD
 * callbacks start timed sequences on the shared scheduler, and many steps rely on the delays
 * between one-shots. Player stun, standby and carry flags are switched back and forth across these
 * sequences, and the ticket box and overlay fades run on scene2d actions.
 */
package game.scene;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;

import app.ai.AimBehavior;

import app.collision.GameActor;

import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.SoundManager;

import app.screen.ImageFactory;
import app.screen.UiUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

import game.enemy.BaseEnemy;
import game.enemy.CharacterActor;
import game.enemy.MonkeyEnemy;
import game.enemy.Npc;

import game.level.ColorPanel;
import game.level.LevelScreen;
import game.level.Lever;

import game.objects.Decoration;
import game.objects.GameObject;
import game.item.Pickup;
import game.objects.Tree;

import java.util.Iterator;

public class HauntedForestScene extends LevelScreen {
	/**
	 * An invisible, non-solid zone built from the "greeting1" rectangle; the first touch removes
	 * it and starts the intro lines.
	 */
	private GameActor greetingTrigger;
	private Npc villager;
	/**
	 * Built from the "ticket_box" rectangle and kept hidden until the intro lines finish; paying
	 * at it opens the bridge lever.
	 */
	private Npc ticketBox;
	/**
	 * The lever with index 1. It is closed on load and opened by hideTicketBox.
	 */
	private Lever bridgeSprite;
	private MonkeyEnemy monkeyTarget;
	private Vector2 pedestalPosition = new Vector2();
	/**
	 * Non-solid zones from every "monkey_check_wood" rectangle; a monkey touching one is sent up
	 * to a tree.
	 */
	private Array<GameActor> woodChecks = new Array<GameActor>();

	public HauntedForestScene(String name, Config config) {
		super(name, config);
	}
	
	
	@Override
	protected void onCollision(GameActor first, GameActor second) {
		// Either actor in the pair may be the monkey, so both orders are checked and the monkey is
		// always passed first.
		super.onCollision(first, second);
        if (first instanceof MonkeyEnemy) {
            tryMonkeyCheck((MonkeyEnemy)first, second);
        } else if (second instanceof MonkeyEnemy) {
            tryMonkeyCheck((MonkeyEnemy)second, first);
        }
	}

    @Override
    protected void onPickup(Npc npc) {
        super.onPickup(npc);
    }
	
	@Override
	protected boolean handleCollision(GameActor actor) {
		boolean ret=super.handleCollision(actor);
		// The trigger is removed as soon as it is hit, so the intro lines play only once.
		if (actor==greetingTrigger) {
			removeActor(greetingTrigger);
			showIntroLines();
		}
		return ret;
	}
	
	private void tryMonkeyCheck(MonkeyEnemy monkey, GameActor target) {
        // A wood check only reacts to a monkey that is not stunned and still has an AimBehavior.
        // sendMonkeyToTree relies on that, because it fetches and disables the AimBehavior without
        // a null check.
        if (!monkey.isStunned()) {
            if (monkey.hasEffect(AimBehavior.class)) {
                if (this.woodChecks.contains(target, true)) {
                	// The wood check is switched off for 10 s, so a monkey still inside it cannot
                	// start another jump until it is switched back on.
                	target.setCollidable(false);
                    scheduler.addOneShot(10.0F, () -> enableEntity(target));
                    sendMonkeyToTree(monkey);
                }
            }
        }
	}

	private static void enableEntity(GameActor actor) {
		actor.setCollidable(true);
	}
	
	@Override
	protected void loadLevel() {
		super.loadLevel();
		this.setNamedActorVisible("bridge_ok", false);
		this.villager = this.findSceneByFile("npc5");
		// Loads the piano sound that showLine plays for each subtitle.
		SoundManager.getInstance().load("abs-piano.ogg");
		
		GameActor actor;
		// If several levers have index 1, the last one found becomes bridgeSprite.
		for(Iterator<GameActor> objectIterator = this.actorList.iterator(); (objectIterator.hasNext());) {
			actor = objectIterator.next();
			if (actor instanceof Lever) {
				Lever lever = (Lever)actor;
				if (lever.getIndex() == 1) {
					lever.close();
					this.bridgeSprite = lever;
				}
			}
		}
		
		for(Iterator<BaseEnemy> enemyIterator = this.enemyList.iterator(); (enemyIterator.hasNext());) {
			actor = enemyIterator.next();
			// Likewise the last MonkeyEnemy in enemyList becomes monkeyTarget; it starts on idle
			// variant 0, mirrored with scaleX -1.
			if (actor instanceof MonkeyEnemy) {
				this.monkeyTarget = (MonkeyEnemy)actor;
				monkeyTarget.setIdleVariant(0);
				monkeyTarget.setScaleX(-1F);
			}
		}
	}

	@Override
	protected void createEntityFromObject(MapObject object) {
		super.createEntityFromObject(object);
		String name = object.getName();
		// Unnamed objects and shapes other than rectangles are left entirely to the base class.
		if ((name != null) && ((object instanceof RectangleMapObject))) {
			Rectangle rectangle = ((RectangleMapObject)object).getRectangle();
			GameActor woodCheck;
			if (name.equals("greeting1")) {
				this.greetingTrigger = new GameActor();
				this.greetingTrigger.setSize(rectangle.width, rectangle.height);
				// Actors are placed by their centre: a rectangle with x 100 and width 40 gives x
				// 120.
				this.greetingTrigger.setX(rectangle.x + rectangle.width / 2.0F);
				this.greetingTrigger.setY(rectangle.y + rectangle.height / 2.0F);
				this.greetingTrigger.setSolid(false);
				this.greetingTrigger.setGravityScale(0F);
				this.addActor(this.greetingTrigger);
			} else if (name.equals("ticket_box")) {
				
				this.ticketBox = new Npc();
				ticketBox.setX(rectangle.x + rectangle.width / 2.0F);
				// The box's y uses its own height rather than the rectangle's, so its bottom sits
				// on the rectangle's bottom edge.
				ticketBox.setY(rectangle.y + ticketBox.getHeight() / 2.0F);
				ticketBox.setSolid(false);
				ticketBox.setGravityScale(0F);
				ticketBox.setAttackEnabled(false);
				this.addActor(this.ticketBox);
				this.ticketBox.setScaleX(1);
				this.ticketBox.setFlippable(false);

                Actor image=ImageFactory.image("images/ticket_box.png");
                this.ticketBox.addActor(image);
                // The image's bottom-left is shifted by half the width and half the box height, so
                // it is drawn centred on the box.
                image.setX(-image.getWidth() / 2F);
                image.setY(-this.ticketBox.getHeight() / 2F);
				
				this.ticketBox.setDialogText("vill_5_p2");
				this.ticketBox.setVisible(false);
			} else if (name.equals("monkey_check_wood")) {
				woodCheck = new GameActor();
                woodCheck.setBodySize(rectangle.width, rectangle.height);
				woodCheck.setX(rectangle.x + rectangle.width / 2.0F);
				woodCheck.setY(rectangle.y + rectangle.height / 2.0F);
				woodCheck.setSolid(false);
				woodCheck.setGravityScale(0F);
				this.addActor(woodCheck);
				this.woodChecks.add(woodCheck);
			}
		}
	}
	
	@Override
	protected void loadDialogScene(Npc speaker, CharacterActor listener) {
		// Dialog keys are chosen before the base call, so the dialog it opens already shows the
		// text for the current state.
		if (speaker==ticketBox) {
			if (player.hasSuperWeapon()) {
				this.ticketBox.setDialogText("vill_5_p2b");
			} else {
				this.ticketBox.setDialogText("vill_5_p2");
			}
		}
		if (speaker==villager) {
			// Holding item 20 moves the villager to "vill_5_p1b", the line whose answer starts the
			// bridge ending.
			if (Inventory.getInstance().hasItem(20)) {
				villager.setDialogText("vill_5_p1b");
			}
		}
		super.loadDialogScene(speaker, listener);
	}	
	
    @Override
    protected boolean canUseItem(Pickup pickup) {
	    // Pickups of type 7 can never be used in this level, whatever the base rule says.
	    if (pickup.getType()==7) {
	    	return false;
	    }
	    return super.canUseItem(pickup);
	}

	@Override
	protected void handleCollected(Npc speaker, int option) {
		// The base handler runs first, and only then is the villager's current dialog key checked.
		super.handleCollected(speaker,option);
		if (speaker==villager) {
			if (speaker.getDialogText().equals("vill_5_p1")) {
				// The actor with id 151 is added to the world only if findActorById returns it.
				GameActor target=this.findActorById(151);
				if (target != null) {
					this.addToWorld(target);
				}
			}
			if (speaker.getDialogText().equals("vill_5_p1b")) {
				startEnding();
			}
		} else	if (speaker==ticketBox) {
			if (option==0) {
				// Paying needs at least 1000 gold: with 1200 gold the player pays and keeps 200,
				// while 999 shows only the not-enough message.
				if (Inventory.getInstance().getGold()>=1000) {
					Inventory.getInstance().addGold(-1000);
					SoundManager.getInstance().play("cash");
					this.updateOverlay();
					this.hideTicketBox();
				} else {
					if (GameSettings.languageTable.getLanguageIndex()==1) {
						this.toast.showMessage("Koinmu tidak cukup");
					} else {
						this.toast.showMessage("not enough coins");
					}
				}
			} else	if (option==-1) {
				if (player.hasSuperWeapon()) {
					this.hideTicketBox();
				}
			}
		}
	}

	@Override
	protected void onHudEvent(GameObject object) {
		super.onHudEvent(object);
		// A Tree HUD event stuns the player, and after 1 s lookAtHero starts the "self_2"
		// transition that onNpcCreated handles.
		if (object instanceof Tree) {
			this.player.stun(1000F);
			this.scheduler.addOneShot(1F, () -> lookAtHero());
		}
	}

	


	// -----------------------------------------------------------
	// Efek-efek yang hanya terjadi
	// di dalam hutan ini
	// -----------------------------------------------------------	
	
	
	// monyet menyentuh kayu pengecek, lompat ke pohon terdekat di atasnya
	private void sendMonkeyToTree(MonkeyEnemy monkey){
		// Holds a squared distance and starts at 0; the check on nearTree being null makes the
		// first valid tree win regardless.
		float nearestDistance = 0.0F;
		GameActor nearTree=null;
		
		for(Iterator<GameActor> iterator = this.actors.iterator(); (iterator.hasNext());) {
			GameActor actor = iterator.next();
			if ((actor instanceof Tree)) {
				float dx = actor.getX() - monkey.getX();
				float dy = actor.getY() - monkey.getY();
				// Only trees more than 200 units above the monkey count, so the jump always goes
				// upward.
				if (dy > 200.0F) {
					// Squared distance ranks trees without a square root: dx 30 and dy 400 give
					// 900 + 160000 = 160900.
					float distance = dx * dx + dy * dy;
					if (nearTree == null || distance < nearestDistance) {
						nearestDistance = distance;
						nearTree = actor;
					}
				}
			}
		}
		
		if (nearTree != null) {
			// Horizontal and vertical motion are stopped first, so the delayed jump starts from
			// rest.
			monkey.setMoveDirection(0.0F);
			monkey.setVelocityY(0.0F);
			float treeDx = nearTree.getX() - monkey.getX();
			float treeDy = nearTree.getY() - monkey.getY();
			// The monkey is mirrored toward the tree before it jumps: scaleX 1 when the tree lies
			// to the right, -1 otherwise.
			if (treeDx > 0.0F) {
				monkey.setScaleX(1.0F);
			} else {
				monkey.setScaleX(-1.0F);
			}
			// The jump starts 1 s later, after startPreJump has begun its wind-up.
			scheduler.addOneShot(1.0F, () -> moveMonkey(monkey, treeDx));
			monkey.setActive(false);
			monkey.startPreJump();
			// nearTree is reassigned inside the loop, so it is copied into a final local that the
			// lambda can capture.
			GameActor tree = nearTree;
			// Timeline after the check: jump at 1 s, tree set inactive at 2 s, aim enabled again
			// at 3 s, player set inactive at 4 s.
			this.scheduler.addOneShot(2.0F, () -> releaseTarget(tree));
			this.scheduler.addOneShot(4.0F, () -> releaseHero());
			AimBehavior aim = (AimBehavior)monkey.findEffect(AimBehavior.class);
			// Aim is switched off so the monkey does not target during the leap; tryMonkeyCheck
			// also ignores a monkey while its aim is off.
			aim.setEnabled(false);
			scheduler.addOneShot(3.0F, () -> enableMonkeyComponent(aim));
		}
	}
	private static void moveMonkey(MonkeyEnemy monkey, float direction) {
		// The gravity scale is raised to 1000 just before the upward 400 velocity is set.
		monkey.setGravityScale(1000.0F);
		// The sign of the horizontal offset sets the horizontal direction. The tree is always
		// above, so the jump is always upward.
		if (direction > 0.0F) {
			monkey.setVelocityY(400.0F);
			monkey.setMoveDirection(1.0F);
		} else {
			monkey.setVelocityY(400.0F);
			monkey.setMoveDirection(-1.0F);
		}
	}
	private void releaseTarget(GameActor target) {
		target.setActive(false);
	}	
	private void releaseHero() {
		this.player.setActive(false);
	}
	private static void enableMonkeyComponent(AimBehavior aim) {
		aim.setEnabled(true);
	}
	
	private void lookAtHero() {
		this.startDelayedTransition(player, "self_2");
	}
	
	@Override
	protected void onNpcCreated(String name) {
        super.onNpcCreated(name);
        // The player reaches this after a Tree HUD event, through lookAtHero.
        if (name.equals("self_2")) {
         // bikin overlay, hero dipindah ke dekat villager
            final ColorPanel overlay = new ColorPanel(this.getScreenWidth(), this.getScreenHeight(), 1.0F);
            this.addToOverlayStage(overlay);
            overlay.getColor().a = 0.0F;
            overlay.addAction(fadeIn(0.4F));
            this.scheduler.addOneShot(0.5F, () -> teleportHeroHome());
            this.scheduler.addOneShot(1.0F, () -> restoreHero(overlay));
            this.scheduler.addOneShot(1.5F, () -> removeOverlay(overlay));
            
		}
	}

	private void teleportHeroHome() {
		// The hero lands 300 units to the right of the villager, and y adds half the hero's height
		// plus 2 so its feet rest just above the villager's centre line.
		player.setX(this.villager.getX() + 300F);
		player.setY(this.villager.getY() + player.getHeight() / 2F + 2F);
		player.setVelocityX(0F);
		player.setVelocityY(0F);
		player.setScaleX(-1F);
		// The hero is made active again, which undoes releaseHero after a monkey jump.
		player.setActive(true);
		
	}
	
	private void restoreHero(ColorPanel overlay) {
        // stun(0) ends the 1000 stun set when the Tree event began.
        this.player.stun(0.0F);
        overlay.addAction(fadeOut(0.4F));
	}
	
	private static void removeOverlay(ColorPanel overlay) {
		overlay.remove();
	}

	
	
	
	// loket tiket
	// -----------------------------------------------------------	
	private void showTicketBox() {
		// lockHero lifts the long intro stun before the box appears.
		this.lockHero();
		this.ticketBox.setVisible(true);
		// Alpha is set to 0 first, so the fade starts from fully transparent.
		this.ticketBox.getColor().a=0F;
		this.ticketBox.addAction(fadeIn(1F));
	}
	
	private void hideTicketBox() {
		this.ticketBox.addAction(fadeOut(1F));
		// The box stays visible through its 1 s fade and is hidden afterwards, while the lever
		// opens at once.
		this.scheduler.addOneShot(1F, () -> closeTicketBox());
		this.bridgeSprite.open();
	}

	private void closeTicketBox() {
		this.ticketBox.setVisible(false);
	}

	private void showIntroLines() {
		String[] lines;
		// The hero can't carry, is stunned for 100000 and put on standby while the lines play;
		// lockHero loosens these when the ticket box appears.
		this.player.setCanCarry(false);
		this.player.stun(100000F);
		this.player.setStandbyTimer(10000F);
		this.player.tryShock();
		
		if (GameSettings.languageTable.getLanguageIndex()==1) {
			lines=new String[]{"Hutan ini adalah hutan angker", 
					"Penakut silakan pulang",
					"Siapapun yang memasukinya, harus siap dengan konsekuensinya",
					"Dan yang terpenting",
					"Harus beli tiketnya"};
		} else {
			lines=new String[]{"This forest is a haunted forest", 
					"Cowards please go home",
					"Anyone who enters it, must be prepared with the consequences",
					"And most importantly, must buy the ticket"};
		}
		
		float delay = 0F;
		// Lines start 5 s apart and each stays 4 s before fading. With five Indonesian lines the
		// ticket box comes at 25 s, and with four English lines at 20 s.
		for (int i=0; i<lines.length;i++) {
			// A per-iteration copy of i, because the lambda can only capture an effectively final
			// value.
			int index = i;
			scheduler.addOneShot(delay, () -> showLine(lines, index, 4F));
			delay+=5F;
		}
		scheduler.addOneShot(delay, () -> showTicketBox());

		
	}
	

	private static void removeLabel(Label label) {
		label.remove();
	}

	private static void fadeOutLabel(Label label) {
		label.addAction(fadeOut(0.8F));
	}
	
	private void showSubtitle(String text, float duration) {
		// Text wraps at 500 units, is centred across the screen and sits 40 units below the top
		// edge.
		Label ret = UiUtils.createWrappedLabel(text,Fonts.bodyFont, Color.WHITE, 500.0F);
        ret.setAlignment(Align.center);
        ret.setX(this.getScreenWidth()/2F, Align.center);
        ret.setY(this.getScreenHeight() - ret.getHeight() - 40F);
		this.addToOverlayStage(ret);
		ret.getColor().a=0F;
		ret.addAction(fadeIn(1F));
		// The label fades out after duration seconds and is removed 1 s later, once the 0.8 s fade
		// has ended.
		this.scheduler.addOneShot(duration, () -> fadeOutLabel(ret));
		this.scheduler.addOneShot(duration+1F, () -> removeLabel(ret));
	}
		
	private void showLine(String[] lines, int index, float duration) {
		this.showSubtitle(lines[index], duration);
		SoundManager.getInstance().playFile("abs-piano.ogg");
	}

	
	
	
	
	
	
	// villager membuat jembatan
	// -----------------------------------------------------------
    private void spawnPickup() {
    	// Takes item 20 out of the inventory, the same item that made the villager switch to the
    	// ending dialog.
    	Pickup pickup=Inventory.getInstance().takeItem(20);
    	pickup.setY(player.getY());
    	// The pickup lands midway between hero and villager: x 100 and 500 give 300.
    	pickup.setX(player.getX()+(villager.getX()-player.getX())/2F);
    	// It is made non-interactable, so it cannot be picked up again.
    	pickup.setInteractable(false);
    	this.addActor(pickup);
    }
    
	// tampilkan overlay
    private void fadeInOverlay(ColorPanel overlay) {
        this.addToOverlayStage(overlay);
        overlay.getColor().a = 0.0F;
        overlay.addAction(fadeIn(0.4F));
    }
    
    private static void playConstructionSound() {
        // The construction sound is loaded and played through the parent of the SoundManager
        // instance.
        SoundManager.getInstance().getParent().load("construction.ogg");
        SoundManager.getInstance().getParent().playFile("construction.ogg");   	
    }
    
    /**
     * Runs at 7 s, while the overlay hides the screen, so the swap of scenery is not seen.
     */
    private void finishConstruction() {
    	Iterator<GameActor> iterator = actors.iterator();
    	
    	while (iterator.hasNext()) {
    		GameActor actor = iterator.next();
    		// Every Decoration and Tree actor is removed, clearing the spot before the bridge is
    		// shown.
    		if (actor instanceof Decoration) {
    			removeActor(actor);
    		} else	if ((actor instanceof Tree)) {
    			removeActor(actor);
    		}
    	}
    	// villager bikin jembatan, hero bengong
    	player.stun(0.1F);
    	this.villager.setDialogText("vill_5_p1c");
    	// The villager is put 200 units to the right of the hero and mirrored with scaleX -1.
    	this.villager.setX(this.player.getX()+200F);
    	this.villager.setScaleX(-1F);
        // The bridge, actor id 149, is added to the world and the "bridge_ok" layer hidden in
        // loadLevel is shown.
        GameActor bridge=findActorById(149);
    	this.addToWorld(bridge);
    	this.setNamedActorVisible("bridge_ok", true);	
    }
	
	// hilangkan overlay
    private void fadeOutOverlay(ColorPanel overlay) {
        overlay.addAction(fadeOut(0.4F));
        
        // Setting the speak interval back to 1 undoes the 1000 set in startEnding.
        this.villager.setSpeakInterval(1F);
        // The write happens only when getPpggrrsstValue is 6 and getPggllvvValue is 0, and saveAll
        // runs before the flush.
        if ((GamePrefs.getInstance().getPpggrrsstValue()==6) && (GamePrefs.getInstance().getPggllvvValue()==0)) {
    		// mission level complete
    		GamePrefs.getInstance().setPggllvvliidi(1);
            Inventory.getInstance().saveAll();
            GamePrefs.getInstance().flush();
    	}		
    }
    
    private void startEnding() {
    	// Timeline: pickup at 1 s, overlay fades in from 1.5 s and is opaque by 1.9 s, sound at 2
    	// s, build done at 7 s, overlay fades out from 7.5 s.
    	player.stun(1000F);
    	villager.setSpeakInterval(1000F);
    	scheduler.addOneShot(1F, () -> spawnPickup());
    	final ColorPanel overlay=new ColorPanel(getScreenWidth(),getScreenHeight(),1.0F);
    	// The overlay is made untouchable, so it does not catch input while it covers the screen.
    	overlay.setTouchable(Touchable.disabled);
    	scheduler.addOneShot(1.5F, () -> fadeInOverlay(overlay));
    	scheduler.addOneShot(2F, () -> playConstructionSound());
    	scheduler.addOneShot(7F, () -> finishConstruction());
    	scheduler.addOneShot(7.5F, () -> fadeOutOverlay(overlay));
    	
    }
    
/**
 * Replaces the long intro stun and standby with 0.1 values and allows carrying again.
 */
private void lockHero() {
	player.setCanCarry(true);
	player.stun(0.1F);
	player.setStandbyTimer(0.1F);
}	



}
