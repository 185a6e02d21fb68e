/*
 * Builds a modal buy list for one merchant: a dimmed backdrop, a window sized by item count, and
 * one card per merchant item priced from the merchant's price table. Tapping a card opens a detail
 * dialog, and confirming there takes gold from the Inventory singleton, adds the item, marks the
 * card sold out and removes the item from the merchant. The outer group reports to its own
 * listener through notifyIndex: 1 to close, 2 after a purchase, 3 when the inventory is full and
 * nothing was bought.
 */
package app.market;

import app.screen.ImageFactory;
import app.screen.UiUtils;

import game.item.Pickup;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import app.events.NotifyingGroup;

import game.hud.Dialog;
import game.level.ColorPanel;

import java.util.Iterator;
import java.util.Map;

import app.game4.Atlases;
import app.game4.CoinCounter;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.SoundManager;

/**
 * 아이템 구입 목록 창.
 */
public class ItemListDialog extends NotifyingGroup {

    /**
     * A 100x100 card showing an item icon above a CoinCounter price tag; a click raises index 1 on
     * the card's own listener, which the dialog turns into opening the detail view.
     */
    private static class ItemCard extends NotifyingGroup{
        private CoinCounter priceTag;
        private Pickup item;
        public int price;
        private Image icon;
        public ItemCard(Pickup item,int price){
            setTransform(false);
            setSize(100,100);
            this.item=item;
            this.price=price;
            icon= ImageFactory.atlasImage(Atlases.guiAtlas,item.getIconName());
            addActor(icon);
            // Centers the icon horizontally using the icon's own width, so icons of any size line
            // up over the price tag.
            icon.setX(getWidth()/2f-icon.getWidth()/2);
            icon.setY(30-4);

            priceTag=new CoinCounter(price,0);
            addActor(priceTag);
            priceTag.setX(getWidth()/2f-priceTag.getWidth()/2);

            //살 수도 없다면 표현
            if(Inventory.getInstance().getGold()<price){
                // Dimming is decided from the gold held at construction time; refresh repeats the
                // same check after each purchase.
                priceTag.setDimmed(true);
            }

            addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    notifyIndex(1);//상세 요청
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Lifts the icon to y 38 while pressed as touch feedback; touchUp puts it back
                    // at 30.
                    icon.setY(30+8);
                    // Calling super keeps ClickListener's press tracking, which clicked relies on
                    // to fire.
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    icon.setY(30);
                    super.touchUp(event, x, y, pointer, button);
                }
            });
        }
        public Pickup getItem(){
            return item;
        }

        /**
         * Called on every card after a purchase, so cards whose price now exceeds the remaining
         * gold get dimmed.
         */
        public void refresh(){
            if(Inventory.getInstance().getGold()<price){
                priceTag.setDimmed(true);
            }
        }
        public void showSoldOut(){
            icon.setVisible(false);
            priceTag.setVisible(false);

            // Dropping the listeners stops a sold card from opening the detail view again.
            clearListeners();
            Group soldOut=new Group();
            // A nine-patch with 8-pixel borders lets the rounded background stretch to 106x35
            // without distorting its corners.
            Image bg=new Image(new NinePatch(Atlases.guiAtlas.findRegion("round_rect1"),8,8,8,8));
            bg.setSize(106,35);
            soldOut.setSize(bg.getWidth(),bg.getHeight());
            soldOut.addActor(bg);
            addActor(soldOut);

            Label soldOutLang= UiUtils.createLabel(GameSettings.languageTable.getText(41),Fonts.buttonFont, Fonts.lightColor);
            soldOut.addActor(soldOutLang);
            // Align.center places the label's center, not its corner, at the box midpoint, in both
            // axes.
            soldOutLang.setX(soldOut.getWidth()/2,Align.center);
            soldOutLang.setY(soldOut.getHeight()/2,Align.center);
        }

    }

    private Dialog window;
    private ColorPanel dimmer;
    /**
     * Every card in creation order; used for the one-time layout and for refreshing affordability
     * after a buy.
     */
    private final Array cards=new Array();
    private final MerchantActor source;//구입 대상
    /**
     * @param width 《크기》
     * @param height 《크기》
     */
    public ItemListDialog(MerchantActor source,float width, float height) {
        setTransform(false);
        setSize(width,height);
        dimmer=new ColorPanel(width,height,0.4f);
        addActor(dimmer);

        this.source=source;


        int cardCount=source.getItems().size;
        // With one item or none the window still gets the width of two cards: 2 * 140 = 280.
        if(cardCount<2)cardCount=2;//최소 2개 크기

        // Width grows by 140 per card, so three items give a 420-wide window of fixed height 220.
        Dialog dialog=new Dialog("",cardCount*140,220,false);
        window=dialog;
        addActor(window);
        dialog.addCloseButton();

        dialog.setListener(new Listener() {
            @Override
            public void onValueChanged(int code, int value) {
                if(code==Dialog.RESULT_CLOSE){
                    // The dialog does not remove itself; whoever listens for code 1 decides what
                    // closing means.
                    notifyIndex(1);//닫기
                }
            }
        });
        //가운데정렬
        window.setX(getWidth()/2,Align.center);
        window.setY(getHeight()/2,Align.center);


        Map priceTable=source.getPriceTable();
    
        for(Iterator i=source.getItems().iterator();i.hasNext();) {
            Pickup item=(Pickup)i.next();
            int price;
            // Items missing from the merchant's price table fall back to a price of 100.
            if(priceTable.containsKey(item.getId())){
                price=(Integer)priceTable.get(item.getId());
            }else{
                price=100;
            }

            //추가
            final ItemCard card=new ItemCard(item,price);
            cards.add(card);
            // Cards are children of the window, so they move with it and sit 30 above its bottom.
            window.addActor(card);
            card.setY(30);
            //감지
            card.setListener(new Listener(){
                public void onValueChanged(int code, int value) {
                    if(code==1){
                        //상세 요청
                        showDetail(card);
                    }
                }
            });
        }
        
        // Runs once after the loop, so every card is already in the array when positions are
        // assigned.
        app.game4.UiUtils.distributeActors(cards,20,window.getWidth()-20);
    }

    /**
     * Reached only from a confirmed detail dialog, whose buy button is disabled when gold is below
     * the price; the inventory-full case is checked here instead.
     */
    private void buy(ItemCard card){

        // When full, the owner is told with code 3 and gold, inventory and merchant stay
        // unchanged.
        if(Inventory.getInstance().isItemsFull()){
            //아이템 가득
            notifyIndex(3);
            return;

        }
        //구매처리!
        Inventory.getInstance().addGold(-card.price);//돈차감
        Inventory.getInstance().addItem(card.getItem());//아이템 추가

        SoundManager.getInstance().play("cash");

        // Code 2 tells the owner the inventory changed.
        notifyIndex(2);//추가신호(정렬)

        card.showSoldOut();
        // Removing from the merchant keeps the item from appearing if a list for this merchant is
        // built again.
        source.removeItem(card.getItem());


        //<<<<구매불가처리
        for(Iterator i=cards.iterator();i.hasNext();) {
            ItemCard z=(ItemCard)i.next();
            // Remaining gold has dropped, so each card rechecks whether it is still affordable.
            z.refresh();
        }
        //>>>>구매불가처리
    }
    /**
     * Removes the list window's close button while the detail is open so the list can't be closed
     * beneath it; both exits of the detail put it back.
     */
    private void showDetail(ItemCard card){
        window.removeCloseButton();
        //아이템이미지
        Pickup item=card.getItem();
        //정보창
        final Dialog detail=new Dialog(item.getName(),450,400,false);
        // Added to this group after the window, so it draws on top of the list.
        addActor(detail);
        detail.setX(getWidth()/2f-detail.getWidth()/2);
        detail.setY(getHeight()/2f-detail.getHeight()/2);
        detail.addCloseButton();
        //추가
        Actor img= ImageFactory.atlasImage(Atlases.guiAtlas,item.getImageName());
        detail.addActor(img);
        img.setX(detail.getWidth()/2,Align.center);
        // The item image sits 30 above the detail's vertical middle, leaving room for the
        // description below.
        img.setY(detail.getHeight()/2+30,Align.center);

        // Wraps the description at 295 pixels; centered alignment keeps short lines in the middle
        // of that width.
        Label info= UiUtils.createWrappedLabel(item.getDescription(), Fonts.buttonFont, Fonts.lightColor,295);//좌우10씩 띄움
        detail.addActor(info);
        //폭만큼 보정
        info.setAlignment(Align.center);
        info.setX(detail.getWidth()/2,Align.center);

        // Places the label's top 20 pixels under the image's bottom, using the wrapped height.
        info.setY(img.getY(Align.bottom)-20-info.getHeight());



        Button buyButton=detail.addConfirmButton(GameSettings.languageTable.getText(40));
        // Disabling alone changes appearance; Touchable.disabled also stops the button receiving
        // any touch.
        if(Inventory.getInstance().getGold()<card.price){
            //구입 불가
            buyButton.setDisabled(true);
            buyButton.setTouchable(Touchable.disabled);//멘션도 처리안되게
        }

        detail.setListener(new Listener() {
            @Override
            public void onValueChanged(int code, int value) {
                if(code==Dialog.RESULT_CLOSE){
                    //닫기
                    detail.remove();
                    window.addCloseButton();
                }else if(code==Dialog.RESULT_CONFIRM){
                    //구매결정
                    buy(card);
                    detail.remove();
                    window.addCloseButton();
                }

            }
        });//감지
    }
}
