/*
 * Modal sale grid: slot backgrounds laid out in getObggCountA columns by getObggCountB rows, with
 * a SlotCard over each slot whose index has an item in the Inventory. A card's price is worked out
 * in order: 75% of the shared buy price or 10, then the item's own sell price if positive, then a
 * positive entry from the sell property file. Tapping a card removes it and notifies code 2 with
 * the price while the item is briefly exposed through getSelected; the close button notifies code
 * 1. The dialog itself changes neither the inventory nor any coin count; its listener does that.
 */
package app.market;

import app.screen.ImageFactory;

import game.item.Pickup;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

import app.events.NotifyingGroup;

import game.hud.Dialog;
import game.level.ColorPanel;

import java.util.Iterator;
import java.util.Map;

import app.game4.Atlases;
import app.game4.CoinCounter;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.PropertyFile;

import app.widgets.FrameButton;

/**
 * 판매 창
 */
public class SellDialog extends NotifyingGroup {
    /**
     * index is the item's position in the Inventory list; it identifies the card when the tap
     * comes back to select.
     */
    private class SlotCard extends NotifyingGroup{
        private Pickup item;
        private int index;//포함할 인덱스
        private int price;//판매가격
        public SlotCard(int index, Pickup item, int price){
            setSize(80,80);
            setTransform(false);
            this.item=item;
            this.index=index;
            this.price=price;
            //아이템이미지
            Actor img= ImageFactory.atlasImage(Atlases.guiAtlas,item.getIconName());
            addActor(img);
            img.setX(getWidth()/2,Align.center);
            img.setY(getHeight()/2,Align.center);

            Actor pricetag=new CoinCounter(price,0);
            addActor(pricetag);
            pricetag.setX(getWidth()/2,Align.center);
            // Price tag hangs 20 pixels below the card.
            pricetag.setY(-20);
            //선택상자
            final FrameButton frame=new FrameButton(80,80,false);
            addActor(frame);//범위버튼
            frame.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    //선택!
                    frame.setTouchable(Touchable.disabled);
                    // Channel 1 carries the inventory index as its value.
                    notifyRange(1,SlotCard.this.index);
                }
            });
        }
    }

    private Dialog window;
    private final Map prices;//판매가격 참조용

    private PropertyFile sellTable=new PropertyFile("shop1_sell.txt");//가격표
    public SellDialog(Map prices,float width,float height) {
        setSize(width,height);
        addActor(new ColorPanel(width,height,0.6f));
        this.prices=prices;

        float wDialog=450;
        float hDialog;

        // More than three rows gets a 500-high window instead of 450.
        hDialog=GamePrefs.getInstance().getObggCountB()>3?500:450;
        window=new Dialog(GameSettings.languageTable.getText(53),wDialog,hDialog,false);
        window.setX(getWidth()/2,Align.center);
        window.setY(getHeight()/2,Align.center);
        window.addCloseButton();
        window.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int code, int value) {
                if(code==Dialog.RESULT_CLOSE){
                    //닫기버튼
                    notifyIndex(1);//닫기
                }
            }
        });
        int itemRows=GamePrefs.getInstance().getObggCountB();
        int itemColumns=GamePrefs.getInstance().getObggCountA();
        //배치(윈도우창에)
        layoutSlots(itemColumns,itemRows);
        addActor(window);
    }
    private Array slots=new Array();
    private void layoutSlots(int columns,int rows){
        // Slots are 78 across, matching the background size set below.
        float slotSize=80-2;
        float availWidth=450;
        // 65 is reserved at the top for the title and 12 at the bottom.
        float availHeight=window.getHeight()-65-12;//얼만큼 아래에 줄지. 타이틀 사이즈도.,,
        // Equal gaps around and between columns: 4 columns give (450 - 312) / 5 = 27.6.
        float wSpace=(availWidth-slotSize*columns)/(columns+1);
        float hSpace=(availHeight-slotSize*rows)/(rows+1);
        Array items=Inventory.getInstance().getItems();
        //배치
        float y=hSpace;
        int index=0;//할당순번
        for(int h=0;h<rows;h++){
            float x=wSpace;
            for(int w=0;w<columns;w++){
                float cx=x+slotSize/2;
                // y is measured down from under the title, then turned into the bottom-up
                // coordinate the stage uses.
                float cy=window.getHeight()-65-y-slotSize/2;//아래 부터배치
                //배경그림
                Actor bg=new Image(
                        new NinePatch(Atlases.guiAtlas.findRegion("ivt_item_bg"),12,12,12,12));
                bg.setSize(80-2,80-2);
                window.addActor(bg);
                bg.setX(cx,Align.center);
                bg.setY(cy,Align.center);
                //이제 인덱스 안넘으면, 아이템 버튼
                if(index<items.size){
                    final Pickup item= (Pickup) items.get(index);
                    int price;
                    if(prices.containsKey(item.getId())){
                        // Truncated to int: a buy price of 30 gives 22.5, sold for 22.
                        price=(int)((Integer)prices.get(item.getId())*0.75f);
                    }else{
                        price=10;//기본가
                    }
                    //아이템 자신의 가격
                    if(item.getSellPrice()>0){
                        price=item.getSellPrice();
                    }

                    // A positive sell-table entry wins over both earlier prices.
                    int pp=lookupPrice(item.getId());
                    if(pp>0){
                        price=pp;//가격표 우선
                    }

                    //아이템 버튼 추가
                    final SlotCard slot=new SlotCard(index,item,price);
                    slots.add(slot);
                    slot.setX(cx,Align.center);
                    slot.setY(cy,Align.center);
                    window.addActor(slot);

                    slot.setListener(new Listener() {
                        @Override
                        public void onValueChanged(int code, int value) {
                            if(code==1){
                                select(value);
                            }
                        }
                    });
                }


                x+=slotSize+wSpace;
                index++;
            }
            y+=slotSize+hSpace;
        }
    }

    //가격표에서 아이템 가격 찾기
    private int lookupPrice(int id){
        // Uses the same id-to-name pairs as MarketScreen's buy table; the caller treats a result
        // of 0 or less as no entry.
        String key="";
        if(id==1){
            key="food";
        }else if(id==8){
            key="fuel";
        }else if(id==3){
            key="power";
        }else if(id==4){
            key="defense";
        }else if(id==6){
            key="fruit";
        }else if(id==7){
            key="cp";
        }
        return sellTable.getInt(key,0);
    }
    //아이템 판매 요청 됐다
    private void select(int index){
        SlotCard preServe=null;
        for(Iterator i=slots.iterator();i.hasNext();) {
            final SlotCard fur = (SlotCard) i.next();
            // Matched by inventory index, as sent by the card's tap.
            if(fur.index==index){
                preServe=fur;
                break;
            }
        }
        if(preServe!=null){
            //리스트에서 제거..
            preServe.remove();
            //아이템 결정한다.
            selected=preServe.item;
            // selected is set only while the listener runs, then cleared; getSelected returns null
            // at any other time.
            notifyRange(2,preServe.price);//채널2, 값으로 가격전달한다.

            selected=null;

        }
    }
    //선택한 아이템 교환대상
    private Pickup selected;
    public Pickup getSelected(){
        return selected;
    }

}
