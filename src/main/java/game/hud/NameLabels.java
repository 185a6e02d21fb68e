/*
 * Keeps one white name label per named NPC on the screen's overlay stage. updatePositions moves
 * each label above its NPC and must be called again as NPCs move. NPCs with a null or empty name,
 * and NPCs already labelled, are skipped. Removing an NPC detaches its label from the stage and
 * drops it from the map.
 */
package game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.game4.Fonts;
import app.screen.BaseScreen;
import app.screen.UiUtils;
import game.enemy.Npc;

public class NameLabels {
  private Array pending = new Array();

  private BaseScreen screen;
  private HashMap labels;

  public NameLabels(BaseScreen screen) {
    this.screen = screen;
    labels = new HashMap();
  }

  public void addLabel(Npc npc) {
    if (labels.containsKey(npc)) return;
    if (npc.getName() == null || npc.getName().isEmpty()) return;

    Label label = UiUtils.createLabel(npc.getName(), Fonts.buttonFont, Color.WHITE);
    labels.put(npc, label);
    screen.addToOverlayStage(label);
  }

  public void removeLabel(Npc npc) {
    if (!labels.containsKey(npc)) return;
    ((Label) labels.get(npc)).remove();
    labels.remove(npc);
  }

  public void updatePositions() {
    for (Iterator i = labels.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry entry = (Map.Entry) i.next();
      Npc npc = (Npc) entry.getKey();
      Label label = (Label) entry.getValue();

      float npcX = screen.toScreenX(npc.getX());
      float npcY = screen.toScreenY(npc.getTop());

      // Centres the label on the NPC's x, 5 px above its top, in screen coordinates.
      label.setPosition(npcX - label.getWidth() / 2, npcY + 5);
    }
  }
}
