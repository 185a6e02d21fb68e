/*
 * Runs a three-door direction puzzle. Each restore of the screen calls checkAnswer, which points
 * all three villager doors at "vill_ug" and then retargets only the door matching
 * correctDirections[stepIndex], to "vill_ug_rec" or to "vill_ug_rec_end" on the last step, and
 * writes a hint into the talk bubble. stealEnemies then receives the chosen map name. A name equal
 * to this level's own map advances the step, and any other name except "vill_ug_rec_end" plays a
 * voice and restarts at step 0. loadLevel must run first so the door and bubble fields are filled.
 */
package game.scene;

import app.collision.GameActor;
import app.game4.GameSettings;
import app.game4.SoundManager;
import app.screen.BaseScreen;

import game.item.Pickup;

import game.level.Door;
import game.level.LevelScreen;
import game.level.TalkBubble;

public class DirectionPuzzleLevel extends LevelScreen {

    private Door leftVillager;
    private Door middleVillager;
    private Door rightVillager;
    private TalkBubble hintLabel;

    /**
     * Position in correctDirections; checkAnswer and updateHint both index the array with it, so
     * it must stay between 0 and 7.
     */
    private int stepIndex = 0;
    // -1 = left, 0 = middle, 1 = right
    private int[] correctDirections = {-1, 0, -1, -1, 0, 1, 0, 1};

    public DirectionPuzzleLevel(String mapName, Config config) {
        super(mapName, config);
    }

    /**
     * Clears index and target map on all three doors, so no door leads anywhere until checkAnswer
     * sets them again.
     */
    private void resetVillagers(){
        leftVillager.setIndex(0);
        middleVillager.setIndex(0);
        rightVillager.setIndex(0);
        leftVillager.setMapName("");
        middleVillager.setMapName("");
        rightVillager.setMapName("");
    }
    
    private void advanceStep(){
        stepIndex++;
    }
    
    private void resetStep(){
        stepIndex = 0;
    }
    
    private void showVillagersWaiting() {
        leftVillager.setIndex(4);
        middleVillager.setIndex(4);
        rightVillager.setIndex(4);
        
        leftVillager.setMapName("vill_ug");
        middleVillager.setMapName("vill_ug");
        rightVillager.setMapName("vill_ug");
    }
    
    /**
     * Every door is set to the default first, so only one door differs; e.g. stepIndex 7 is the
     * final entry and holds 1, so the right door gets index 10 and "vill_ug_rec_end".
     */
    private void checkAnswer(){
        showVillagersWaiting();
        int correct = correctDirections[stepIndex];
        System.out.println("id = "+stepIndex);
        System.out.println("correct dir = "+correct);
        if(stepIndex == correctDirections.length - 1){
            if(correct == -1){
                leftVillager.setIndex(10);
                leftVillager.setMapName("vill_ug_rec_end");
            }else if(correct == 0){
                middleVillager.setIndex(10);
                middleVillager.setMapName("vill_ug_rec_end"); 
            }else if(correct == 1){
                rightVillager.setIndex(10);
                rightVillager.setMapName("vill_ug_rec_end");
            }
        }else{
            if(correct == -1){
                leftVillager.setIndex(4);
                leftVillager.setMapName("vill_ug_rec");
            }else if(correct == 0){
                middleVillager.setIndex(4);
                middleVillager.setMapName("vill_ug_rec"); 
            }else if(correct == 1){
                rightVillager.setIndex(4);
                rightVillager.setMapName("vill_ug_rec");
            }
        }
        updateHint();
    }
    
    /**
     * Steps 3, 4 and 7 replace the direction word with a reference to an earlier step, which
     * matches the table: entry 3 (-1) equals entry 2, entry 4 (0) equals entry 1, and entry 7 (1)
     * equals entry 5. Language index 1 selects the alternate wording.
     */
    private void updateHint(){
        int correct = correctDirections[stepIndex];
        String t = "";
        if(correct == -1) t = (GameSettings.languageTable.getLanguageIndex() == 1) ? "Kiri" : "Left";
        if(correct == 0) t = (GameSettings.languageTable.getLanguageIndex() == 1) ? "Tengah" : "Middle";
        if(correct == 1) t = (GameSettings.languageTable.getLanguageIndex() == 1) ? "Kanan" : "Right";
        
        if(stepIndex == 3) t = (GameSettings.languageTable.getLanguageIndex() == 1) ? "Sama dengan sebelumnya" : "Same as before";
        if(stepIndex == 4) t = (GameSettings.languageTable.getLanguageIndex() == 1) ? "Sama dengan yang ke-2" : "Same as the 2nd";
        if(stepIndex == 7) t = (GameSettings.languageTable.getLanguageIndex() == 1) ? "Sama dengan 2 langkah sebelumnya" : "Same as the 2nd before this";
        
        hintLabel.setText(t);
    }
    
    @Override
    public void stealEnemies(String mapName){
        super.stealEnemies(mapName);
        // Runs after super.stealEnemies, and resetVillagers runs on every branch, including the
        // "vill_ug_rec_end" case that neither advances nor resets the step.
        if(mapName.equals(getMapName())){
            advanceStep();
        }else if(!mapName.equals("vill_ug_rec_end")){
            SoundManager.getInstance().play("game_over_voice");
            resetStep();
        }
        resetVillagers();
    }

    @Override
    public void restoreState(String mapName, BaseScreen.ScreenData data) {
        super.restoreState(mapName, data);
        checkAnswer();
    }

    
    @Override
    protected void loadLevel() {
        super.loadLevel();   

        // Doors are looked up by the fixed enemy ids 100, 101 and 102 for left, middle and right;
        // only the first TalkBubble in actors becomes the hint label.
        leftVillager = findEnemyById(100);
        middleVillager = findEnemyById(101);
        rightVillager = findEnemyById(102);
        
        for(GameActor a : actors){
            if(a instanceof TalkBubble){
                hintLabel = (TalkBubble)a;
                break;
            }
        }
    }

    @Override
    protected boolean canUseItem(Pickup pickup) {
        // Pickups whose type is 7 are refused here; every other type falls through to the parent
        // rule.
        if (pickup.getType() == 7) {
            return false;
        }
        return super.canUseItem(pickup);
    }

}
