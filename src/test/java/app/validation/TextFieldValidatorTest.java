/*
 * Checks which views TextFieldValidator counts as sensitive. A field shown as a password, a
 * grouped card number that passes the Luhn check and an email-shaped text are sensitive. Plain
 * text, the same number with a wrong check digit or with dashes, and a view that is not a text
 * field are not.
 */
package app.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextFieldValidatorTest {
    private EditText field(String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // The input type is plain text, so a password input type is never what flags a field here.
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        field.setText(text);
        return field;
    }

    @Test
    public void flagsPasswordFieldsAndCardNumbers() {
        EditText password = field("secret");
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        assertTrue(TextFieldValidator.isSensitiveField(password));
        // a Luhn-valid number, written in groups
        assertTrue(TextFieldValidator.isSensitiveField(field("4111 1111 1111 1111")));
        // In the Luhn digit sum, the first number gives 30, a multiple of 10. Raising the last
        // digit to 2 gives 31, so this number fails.
        assertFalse(TextFieldValidator.isSensitiveField(field("4111 1111 1111 1112")));
        assertFalse(TextFieldValidator.isSensitiveField(field("4111-1111-1111-1111")));
        assertTrue(TextFieldValidator.isSensitiveField(field("ann@example.com")));
        assertFalse(TextFieldValidator.isSensitiveField(field("hello")));
        assertFalse(TextFieldValidator.isSensitiveField(new View(RuntimeEnvironment.getApplication())));
    }
}
