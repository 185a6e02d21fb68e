package app.events;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocalizedStringsTest {
    @Test
    public void givesRowInChosenLanguageAndTheOtherAfterASwitch() {
        LocalizedStrings table = new LocalizedStrings("en,id\nDiscard,Buang\n\"The Village, old\",Desa\n");
        table.setLanguageIndex(0);
        assertEquals("The Village, old", table.getText(2));
        table.setLanguageIndex(1);
        assertEquals("Desa", table.getText(2));
        assertEquals("Buang", table.getText(1));
    }
}
