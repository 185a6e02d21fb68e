/*
 * Builds a new Skin for ids 1 to 10 and returns null otherwise; each skin gives a key and a full
 * key. From id 6 on, class names no longer match ids: 6 is BatSkin, and 7 to 10 are Skin6 to
 * Skin9.
 */
package cosmetics;

public abstract class Skin {

    public static Skin forId(int id) {
        if(id == 1){
            return new Skin1();
        }else if(id == 2){
            return new Skin2();
        }else if(id == 3){
            return new Skin3();
        }else if(id == 4){
            return new Skin4();
        }else if(id == 5){
            return new Skin5();
        }else if(id == 6){
            return new BatSkin();
        }else if(id == 7){
            return new Skin6();
        }else if(id == 8){
            return new Skin7();
        }else if(id == 9){
            return  new Skin8();
        }else if(id == 10){
            return  new Skin9();
        }

        return null;
    }

    public abstract String getKey();

    public abstract String getFullKey();

    public abstract int getId();
}
