/*
 * Decides whether a view holds data to be treated as sensitive: only TextViews qualify, and a
 * field counts if any of six checks on its input type or current text passes. The checks run in
 * order and stop at the first match. Every check and the entry point report any Throwable to
 * CrashHandler and return false, and they return false without checking once
 * CrashHandler.isReported is true for their class or instance.
 */
package app.validation;

import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.facebook.appevents.codeless.internal.ViewHierarchy;

import fensatix.CrashHandler;
import kotlin.text.CharsKt;
import kotlin.text.Regex;

public final class TextFieldValidator {
    public static final TextFieldValidator INSTANCE = new TextFieldValidator();

    public static final boolean isSensitiveField(View field) {
        if (CrashHandler.isReported(TextFieldValidator.class)) {
            return false;
        }
        try {
            boolean sensitive = true;
            if (field instanceof TextView) {
                TextFieldValidator validator = INSTANCE;
                // Nested ifs short-circuit: the first passing check leaves sensitive true, and
                // only when all five fail does the email check decide.
                if (!validator.isPasswordField((TextView)field)) {
                    if (!validator.isCardNumber((TextView)field)) {
                        if (!validator.isNumericField((TextView)field)) {
                            if (!validator.isSpecialTextField((TextView)field)) {
                                if (!validator.isPhoneField((TextView)field)) {
                                    sensitive = validator.isEmailAddress((TextView)field);
                                }
                            }
                        }
                    }
                }
            } else {
                sensitive = false;
            }
            return sensitive;
        } catch (Throwable e) {
            CrashHandler.reportCrash(e, TextFieldValidator.class);
            return false;
        }
    }

    private final boolean isPasswordField(TextView field) {
        if (CrashHandler.isReported(this)) {
            return false;
        }
        try {
            // Exact comparison against one raw input-type value, so a type with extra flag bits
            // set falls through to the transformation-method test.
            if (field.getInputType() == 128) {
                return true;
            } else {
                TransformationMethod method = field.getTransformationMethod();
                return method instanceof PasswordTransformationMethod;
            }
        } catch (Throwable e) {
            CrashHandler.reportCrash(e, this);
            return false;
        }
    }

    private final boolean isCardNumber(TextView field) {
        if (CrashHandler.isReported(this)) {
            return false;
        }
        try {
            String text = ViewHierarchy.getTextOfView(field);
            // All whitespace is stripped first, so digits typed in spaced groups are counted
            // without the spaces.
            text = (new Regex("\\s")).replace((CharSequence)text, "");
            int len = text.length();
            // Only 12 to 19 characters after stripping are considered; any other length, or any
            // non-digit, is not a card number.
            if (len >= 12 && len <= 19) {
                // Luhn checksum, walking the digits from right to left
                int sum = 0;
                boolean alternate = false;

                for(int i = len - 1; i >= 0; --i) {
                    char c = text.charAt(i);
                    if (!Character.isDigit(c)) {
                        return false;
                    }

                    int n = CharsKt.digitToInt(c);
                    // Every second digit from the right is doubled and, above 9, reduced to its
                    // digit sum: 7 gives 14, then 14 % 10 + 1 = 5.
                    if (alternate) {
                        n *= 2;
                        if (n > 9) {
                            n = n % 10 + 1;
                        }
                    }

                    sum += n;
                    alternate = !alternate;
                }

                // Valid when the total is a multiple of 10; for trailing digits 1 then 8, the sum
                // is 8 plus doubled 1, giving 10.
                return sum % 10 == 0;
            } else {
                return false;
            }
        } catch (Throwable e) {
            CrashHandler.reportCrash(e, this);
            return false;
        }
    }

    private final boolean isNumericField(TextView field) {
        if (CrashHandler.isReported(this)) {
            return false;
        }
        try {
            // Like the other type checks below, this matches one exact input-type value only.
            return field.getInputType() == 96;
        } catch (Throwable e) {
            CrashHandler.reportCrash(e, this);
            return false;
        }
    }

    private final boolean isSpecialTextField(TextView field) {
        if (CrashHandler.isReported(this)) {
            return false;
        }
        try {
            return field.getInputType() == 112;
        } catch (Throwable e) {
            CrashHandler.reportCrash(e, this);
            return false;
        }
    }

    private final boolean isPhoneField(TextView field) {
        if (CrashHandler.isReported(this)) {
            return false;
        }
        try {
            return field.getInputType() == 3;
        } catch (Throwable e) {
            CrashHandler.reportCrash(e, this);
            return false;
        }
    }


    private final boolean isEmailAddress(TextView field) {
        if (CrashHandler.isReported(this)) {
            return false;
        }
        try {
            boolean isEmail;
            // An exact input-type match is enough; otherwise the whole current text must match the
            // platform email pattern, and empty or null text is not an email.
            if (field.getInputType() == 32) {
                isEmail = true;
            } else {
                CharSequence text = ViewHierarchy.getTextOfView(field);
                if (text != null && text.length() != 0) {
                    isEmail = Patterns.EMAIL_ADDRESS.matcher(text).matches();
                } else {
                    isEmail = false;
                }
            }

            return isEmail;
        } catch (Throwable e) {
            CrashHandler.reportCrash(e, this);
            return false;
        }
    }

    private TextFieldValidator() {}

}
