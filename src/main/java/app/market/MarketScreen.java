/*
 * Abstract shop screen: a subclass must set backgroundName and mapName before initScreen runs and
 * stocks the shelf through addShelfItem. The constructor loads buy prices keyed by item id from a
 * property file, and the same map is handed to SellDialog. Buying checks and lowers the GamePrefs
 * getTttnccooValue count by the button's getIndex(), consumes one from the button, adds the item
 * to the Inventory and saves both. Selling credits the amount SellDialog reports, removes the item
 * and refills the matching shelf button. The detail popup, bag and sell dialog each disable
 * main-stage touch while open and enable it again on close.
 */
package app.market;

import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.UiUtils;

import game.item.Pickup;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

import app.events.IdGenerator;
import app.events.NotifyingGroup;

import game.hud.Dialog;
import game.hud.InventoryDialog;
import game.level.ColorPanel;
import game.level.NotificationPanel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.MapAssetManager;
import app.game4.PropertyFile;
import app.game4.SoundManager;

import tiled.TileLayerActor;

/**
 * 구입화면.
 */
public abstract class MarketScreen extends BaseScreen {

    protected ColorPanel dimmer;
    protected Dialog popup;
    protected String backgroundName;//배경이미지
    protected String mapName;//타일맵
    protected Map prices=new HashMap();
    protected final Array shelfItems=new Array();
    protected NotificationPanel bag;
    private Group coinGroup;
    private Button bagButton;//전용버튼
    public MarketScreen(){
        //가격정보 불러온다.
        PropertyFile sti=new PropertyFile("shop1.txt");

        // Each id maps to a named property with a default used when the file lacks that key; ids
        // absent here get 50 in addShelfItem.
        prices.put(1,sti.getInt("food",30));
        prices.put(3,sti.getInt("power",50));
        prices.put(4,sti.getInt("defense",50));
        prices.put(7,sti.getInt("cp",40));
        prices.put(8,sti.getInt("fuel",10));
        prices.put(6,sti.getInt("fruit",30));

    }
    /**
     * Taken from IdGenerator so the back result code does not clash with other generated ids.
     */
    public static final int BACK_ACTION=IdGenerator.nextId();

    @Override
    protected void initScreen() {
        // An Error rather than an exception, since a shop without its background or map cannot be
        // drawn.
        if(backgroundName==null)
            throw new Error("background null");
        if(mapName==null)
            throw new Error("TMX null");
        // The background goes in first, so map layers and buttons added afterwards draw over it.
        fitActor(ImageFactory.image("bgs/"+backgroundName),true,false);

        addMapLayers();

        //>>>>가방버튼 추가(전용)
        addToOverlayStage(bagButton=ButtonFactory.createImageButton("bag_btn"));
        // Bag button sits 20 pixels in from the top-right corner; the coin group is placed below
        // it.
        bagButton.setX(getScreenWidth()-bagButton.getWidth()-20);
        bagButton.setY(getScreenHeight()-bagButton.getHeight()-20);
        bagButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openBag();
            }
        });
        //<<<<가방버튼 추가(전용)

        //>>>>뒤로버튼
		Actor backButton=ButtonFactory.createBackButton();
        addToOverlayStage(backButton);
        backButton.setX(20);
        // Back button mirrors the bag button, 20 pixels in from the top-left corner.
        backButton.setY(getScreenHeight()-backButton.getHeight()-20);

        backButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().play("click");
                sendResult(BACK_ACTION);//나의 액션으로 리턴
            }
        });
        //<<<<뒤로버튼


        //코인 표시기능 탑재-스테이지상관없게,
        refreshCoinHud();

        //알림 패널기능도 포함된다.
        bag =new NotificationPanel(overlayStage);

    }
    private void addMapLayers(){

        // Only tile layers become actors; object and other layer types are skipped.
        TiledMap map=MapAssetManager.getInstance().loadMap("tiled/"+mapName+".tmx");
        for(Iterator i=map.getLayers().iterator();i.hasNext();){
            MapLayer layer=(MapLayer)i.next();
            if(layer instanceof TiledMapTileLayer){
                addToMainStage(new TileLayerActor(batch,map,(TiledMapTileLayer)layer,camera));
            }
        }
    }

    /**
     * 가방이 가득 찼을 때 경고.
     */
    private void warnBagFull(){

        // Plays the warning sound and shows text through the notification panel created in
        // initScreen.
        SoundManager.getInstance().play("item_full");
        bag.showMessage(GameSettings.languageTable.getText(48));


        //아이템이 가득찼을 때 경고 수준으로 초카되는 움직임
        if(bagButton.getActions().size==0) {
            // Saved before moving so the second action returns to the original x: 25 right in
            // 0.1s, then back over 0.2s with an elastic ease.
            float x=bagButton.getX();
            MoveByAction a1=Actions.moveBy(25,0,0.1f,Interpolation.exp5Out);
            MoveToAction a2=Actions.moveTo(x,bagButton.getY(),0.2f,Interpolation.elasticOut);

            bagButton.addAction(Actions.sequence(a1,a2));
        }
    }
    private void openBag(){
        //가방.
        setMainTouchEnabled(false);
        // The dialog covers the full screen; the close handler removes it and restores main touch.
        final InventoryDialog inventory=new InventoryDialog(getScreenWidth(), getScreenHeight(),false);
        addToOverlayStage(inventory);
        //잠김모드로 렌더링..
        inventory.setLocked(true);
        inventory.setListener(new NotifyingGroup.Listener(){
            public void onValueChanged(int a, int b){
                if (a== InventoryDialog.ACTION_CLOSE){
                    inventory.remove();
                    setMainTouchEnabled(true);
                }

            }
        });

    }

    /**
     * 아이템 선반 추가
     * @param itemId 《아이템 아이디》
     */
    protected void addShelfItem(int itemId){
        // Missing ids get 50 here, while ItemListDialog's fallback is 100.
        int price;
        if(prices.containsKey(itemId)) {
            price = (Integer)prices.get(itemId);
        } else {
            price=50;//기본가
        }

        final CountButton btn=new CountButton(Pickup.create(itemId,null),price);

        //보유수량 파악해서 상점 가능한 수량 계산하기.
        int maxCount=4;//보유 포함 최대 4개

        // Owned copies count against a cap of four: owning 1 leaves 3 to buy; owning 5 gives -1,
        // clamped to 0.
        int myCount=Inventory.getInstance().countItems(btn.getItem().getId());
        int reCount=maxCount-myCount;


        //버튼 설정
        if(reCount<0){
            reCount=0;//혹시 음수가 되면 초과로 있는 경우다 수량을 쓸 수 없다.
        }
        btn.setCount(reCount);


        //처음은 무조건 나열(재고에따라 색상이바뀐다)
        shelfItems.add(btn);


        //클릭 감시
        btn.setListener(new NotifyingGroup.Listener(){
            public void onValueChanged(int a, int b){
                // The button's own codes are forwarded together with the button, so one handler
                // serves every shelf item.
                onShelfItemTapped(btn,a,b);
            }

        });
        //화면확인 갱신
        refreshShelf();
    }

    private void onShelfItemTapped(final CountButton btn,int a, int b){
        // Only code 1, a tap, opens the detail; other codes are ignored.
        if(a==1) {
            //효과음
            SoundManager.getInstance().play("click");
            showItemDetail(btn);
        }
    }

    /**
     * 구매가능상태변경.
     */

    private void refreshShelf(){
        //재조정한다.

        int cc=GamePrefs.getInstance().getTttnccooValue();
        // Badges are first hidden, then shown only where getIndex exceeds the current count, so a
        // button that becomes affordable loses its badge.
        for(Iterator i=shelfItems.iterator();i.hasNext();){
            Actor a=(Actor)i.next();
            if(a instanceof CountButton){
                CountButton b=(CountButton)a;
                b.hideBadge();
                // With a count of 40 and a getIndex of 50, the badge is shown.
                if(cc<b.getIndex()){
                    //상태 불량
                    b.showBadge();
                }
            }
        }

    }

    /**
     * 상세정보창
     * @param btn
     */
    private void showItemDetail(final CountButton btn){
        // Dimmer and popup are kept in fields so closePopup can remove both later.
        setMainTouchEnabled(false);

        dimmer=new ColorPanel(getScreenWidth(), getScreenHeight(),0.6f);
        addToOverlayStage(dimmer);

        popup=new Dialog(btn.getItem().getName(),450,400,false);
        final Dialog panel=popup;
        Button buyButton=popup.addConfirmButton(GameSettings.languageTable.getText(40));
        // Same comparison as refreshShelf and purchase; Touchable.disabled keeps the disabled
        // button from taking touches.
        if(GamePrefs.getInstance().getTttnccooValue()<btn.getIndex()){
            //구입 불가
            buyButton.setDisabled(true);
            buyButton.setTouchable(Touchable.disabled);//멘션도 처리안되게
        }
        panel.addCloseButton();
        addToOverlayStage(panel);
        // Centered by subtracting half the panel's size from the screen middle.
        panel.setX(getScreenWidth()/2-panel.getWidth()/2);
        panel.setY(getScreenHeight()/2-panel.getHeight()/2);

        //추가
        Actor img= ImageFactory.atlasImage(Atlases.guiAtlas,btn.getItem().getImageName());
        panel.addActor(img);
        img.setX(panel.getWidth()/2,Align.center);
        img.setY(panel.getHeight()/2+30,Align.center);

        Label info= UiUtils.createWrappedLabel(btn.getItem().getDescription(), Fonts.buttonFont, Fonts.lightColor,295);//좌우10씩 띄움
        panel.addActor(info);
        info.setAlignment(Align.center);
        info.setX(panel.getWidth()/2,Align.center);
        // Description top sits 20 pixels under the image's bottom, as in ItemListDialog.
        info.setY(img.getY(Align.bottom)-20-info.getHeight());

        panel.setListener(new NotifyingGroup.Listener(){
            public void onValueChanged(int a, int b){
                if (a== Dialog.RESULT_CLOSE){
                    closePopup();

                }else if(a==Dialog.RESULT_CONFIRM){
                    //구입
                    closePopup();
                    // The popup is closed first, so main touch is already back on when purchase
                    // runs and possibly warns about a full bag.
                    purchase(btn);
                }
            }
        });

    }
    /**
     * 팝업닫기.
     */
    protected void closePopup(){

        // Null checks let this run even when no popup or dimmer is open.
        setMainTouchEnabled(true);

        if(popup!=null){
            popup.remove();
            popup=null;
        }
        if(dimmer!=null){
            dimmer.remove();
            dimmer=null;
        }
    }

    /**
     * Rebuilds the whole coin group rather than updating labels; called at setup, after a purchase
     * and after a sale.
     */
    private void refreshCoinHud(){
        //>>>>코인그룹
        int coinGroupOz=-1;//코인액터들 위치
        if(coinGroup!=null){
            coinGroupOz=coinGroup.getZIndex();
            coinGroup.remove();
        }
        coinGroup=new Group();

        coinGroup.setSize(105,72);
        addToOverlayStage(coinGroup);
        // Restores the old draw order only when the previous z index was above 0; otherwise the
        // new group keeps the position adding gave it.
        if(coinGroupOz>0){
            coinGroup.setZIndex(coinGroupOz);//기존자리유지
        }
        coinGroup.setX(getScreenWidth()-coinGroup.getWidth()-20);
        coinGroup.setY(getScreenHeight()-coinGroup.getHeight()-80);
        //안 겹치게.
        Actor coinCountBg= ImageFactory.atlasImage(Atlases.guiAtlas,"coin_count_bg");
        coinGroup.addActor(coinCountBg);
        // Two rows share the 72-high group: the first at y 40, the second at y 0.
        coinCountBg.setY(40);

        Actor coinIcon= ImageFactory.atlasImage(Atlases.guiAtlas,"coin_icon");
        coinGroup.addActor(coinIcon);
        coinIcon.setY(coinCountBg.getY()+3.5f);
        coinIcon.setX(4);

        Actor coinCount=UiUtils.createLabel(String.valueOf(GamePrefs.getInstance().getTttnccooValue()),Fonts.buttonFont, Fonts.lightColor);
        coinGroup.addActor(coinCount);
        coinCount.setY(coinIcon.getY());
        // Right-aligns the count 10 pixels inside its background, so longer numbers grow leftward.
        coinCount.setX(coinCountBg.getRight()-coinCount.getWidth()-10);


        //보너스 코인
        Actor cdpdCountBg= ImageFactory.atlasImage(Atlases.guiAtlas,"coin_count_bg");
        coinGroup.addActor(cdpdCountBg);
        cdpdCountBg.setY(0);

        Actor cdpdIcon= ImageFactory.atlasImage(Atlases.guiAtlas,"coin_icon_blue");
        coinGroup.addActor(cdpdIcon);
        cdpdIcon.setY(cdpdCountBg.getY()+3.5f);
        cdpdIcon.setX(4);

        // The second row shows getTttppbValue with the blue icon; purchases here never change it.
        Actor cdpdCount=UiUtils.createLabel(String.valueOf(GamePrefs.getInstance().getTttppbValue()),Fonts.buttonFont, Fonts.lightColor);
        coinGroup.addActor(cdpdCount);
        cdpdCount.setY(cdpdIcon.getY());
        cdpdCount.setX(cdpdCountBg.getRight()-cdpdCount.getWidth()-10);

        //<<<<코인그룹
    }

    @Override
    protected void afterRender(float d){
        super.afterRender(d);

        // The notification panel is advanced every frame after the normal render.
        bag.update(d);

    }
    //구매처리
    private void purchase(CountButton btn){
        int hasCoin=GamePrefs.getInstance().getTttnccooValue();
        // Funds are checked again even though the buy button is disabled when short; nothing
        // happens on failure.
        if(hasCoin<btn.getIndex()){
            //돈 부족
            return;
        }
        // A full bag gets the warning and no charge.
        if(Inventory.getInstance().isItemsFull()){
            //아이템이 가득찼을 때 경고 수준으로 초카되는 움직임
            warnBagFull();
        }else{
            //구입처리

            SoundManager.getInstance().play("cash");

            // The count is lowered by getIndex(), not by the price passed to the button.
            GamePrefs.getInstance().setTttnccooo(hasCoin-btn.getIndex());//돈계산


            //구입수량증가
            btn.consume();

            Inventory.getInstance().addItem(btn.getItem());//인벤에 넣어준다.
            // Inventory is saved at once; GamePrefs is flushed only after the shelf and HUD are
            // redrawn.
            Inventory.getInstance().saveItems();
            //화면확인 갱신
            refreshShelf();
            //동전 다시표시
            refreshCoinHud();
            GamePrefs.getInstance().flush();
        }
    }
    /**
     * 판매창 열기
     */
    protected void openSellDialog(){
        // Shares the buy-price map so SellDialog can derive sale prices from it.
        final SellDialog sell=new SellDialog(prices,getScreenWidth(),getScreenHeight());
        addToOverlayStage(sell);//최상위 레이어쪽으로들어오도록
        setMainTouchEnabled(false);//마무리후 활성화해준다..
        sell.setListener(new NotifyingGroup.Listener(){
            public void onValueChanged(int a, int b){
                // Code 1 closes; code 2 is a sale, with the sale price carried in b.
                if(a==1){
                    //닫기
                    sell.remove();
                    setMainTouchEnabled(true);
                }else if(a==2){
                    //판매결정
                    Pickup p=sell.getSelected();//판매가격은 b값으로 리턴된다.
                    // getSelected is read inside this callback because SellDialog clears it as
                    // soon as the notification returns.
                    GamePrefs.getInstance().addTttnccooValue(b);//판매가만큼 돈주고
                    refreshCoinHud();//코인정보갱신
                    //아이템도 가방에서 제거
                    Inventory.getInstance().removeItem(p);//아이템없애고
                    Inventory.getInstance().saveItems();//자동저장

                    //제거된 것 자동충원
                    for(Iterator i=shelfItems.iterator();i.hasNext();){
                        Actor actor=(Actor)i.next();
                        if(actor instanceof CountButton){
                            CountButton c=(CountButton)actor;
                            // Only the first button with a matching id is refilled; break stops
                            // further matches.
                            if(c.getItem().getId()==p.getId()){
                                //보충
                                c.refill();
                                break;
                            }
                        }
                    }

                    //사운드
                    SoundManager.getInstance().play("cash");
                    //화면갱신.
                    refreshShelf();

                    // Flushed last, after coins, inventory and shelf all reflect the sale.
                    GamePrefs.getInstance().flush();


                }
            }
        });
    }

    @Override
    public boolean keyDown(int keyCode){
        // Android Back and desktop Escape act like the on-screen back button.
        if(keyCode== Input.Keys.BACK || keyCode==Input.Keys.ESCAPE){
            sendResult(BACK_ACTION);
        }
        // The key is still passed to the base screen after sending the result.
        return super.keyDown(keyCode);
    }

}
