/*
 * Builds a 132-unit-square tappable price tile. It shows an icon from guiAtlas and a coin_count_bg
 * background holding the title run through formatCurrency. When coins is positive, an "Or"/"Atau"
 * label and a CoinCounter are added below the tile. The title is squeezed horizontally to fit its
 * background. A click notifies index 1, and a press raises the icon 8 units.
 */
package app.market;

import app.events.NotifyingGroup;
import app.screen.ImageFactory;
import app.screen.UiUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.game4.Atlases;
import app.game4.CoinCounter;
import app.game4.Fonts;
import app.game4.GameSettings;

public class PriceTag extends NotifyingGroup {

    /**
     * Constructor arguments kept as public fields; the layout below reads only iconRegion and
     * titleKey.
     */
    public String iconRegion;
    public String titleKey;
    public String subtitleKey;
    public String tag;

    public PriceTag(String iconRegion, String titleKey,  String subtitleKey, String tag,  int coins) {
        this.iconRegion = iconRegion;
        this.titleKey = titleKey;
        this.subtitleKey = subtitleKey;
        this.tag = tag;


        setSize(132, 132);

        Image icon = ImageFactory.atlasImage(Atlases.guiAtlas, iconRegion);
        addActor(icon);
        icon.setX(getWidth()/2 - icon.getWidth()*icon.getScaleX()/2);
        icon.setY(20);

        Image coinBag = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_count_bg");

        addActor(coinBag);
        coinBag.setX(getWidth() / 2, Align.center);

        Label title = UiUtils.createLabel(app.game4.UiUtils.formatCurrency(titleKey), Fonts.buttonFont, Fonts.lightColor);
        addActor(title);
        // coinBag keeps y = 0, so the title sits 5 units above the tile's bottom edge.
        title.setY(coinBag.getY() + 5);
        title.setX(coinBag.getX() + coinBag.getWidth() / 2, Align.center);


        if(coins > 0) {


            // Language index 1 gets "Atau"; every other index gets "Or".
            String orText = GameSettings.languageTable.getLanguageIndex() == 1 ? "Atau" : "Or";
            Label or = UiUtils.createLabel(orText, Fonts.largeFont, Color.WHITE);
            addActor(or);

            or.setX(coinBag.getX() + coinBag.getWidth() / 2, Align.center);
            // Negative y values put the word and the counter below the tile's own 132-unit area.
            or.setY(-18);

            Actor coinCounter = new CoinCounter(coins, 1);
            addActor(coinCounter);
            coinCounter.setY(-50);
            coinCounter.setX(coinBag.getX() + coinBag.getWidth() / 2, Align.center);

        }




        // Shrink the price text horizontally when it is wider than its background
        float w = coinBag.getWidth() - 10;
        // For example, a 110-wide background gives w = 100, so a 125-wide title gets a scale of
        // 0.8 and is re-centred by its scaled width of 100.
        if(title.getWidth() > w){
            float scale = w / title.getWidth();

            title.setFontScaleX(scale);
            title.setX(coinBag.getX() + coinBag.getWidth()/2 - title.getWidth() * scale / 2);
        }



        // Captured once so touchUp returns the icon to exactly its laid-out height of 20.
        final float iconY = icon.getY();

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyIndex(1);
            }


            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                icon.setY(iconY + 8);

                return super.touchDown(event, x, y, pointer, button);

            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                icon.setY(iconY);
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }


}
