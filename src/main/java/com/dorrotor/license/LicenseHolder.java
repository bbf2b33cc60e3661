/*
 * Runs a license check by forwarding it, through reflection, to a named method on a target object
 * stored earlier. `setTargetAndMethod` must run before `check`, because `check` reads both fields
 * and looks the method up by name with two `StringBuffer` parameters. Failures are logged. A
 * `LicenseException` thrown directly, or thrown inside the invoked method, is rethrown with its
 * message. Any other failure ends in a generic `LicenseException`.
 */
package com.dorrotor.license;

import com.lantelio.spi.License;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LicenseHolder implements License {
    protected Object target = null;
    protected Object methodName = null;
    /**
     * Shared by all instances and filled lazily with `StringBuffer.class` on first use, so both
     * parameter types always resolve to `StringBuffer`.
     */
    static Class parameterClass;

    protected void setTargetAndMethod(Object target, Object methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    @Override
    public boolean check(boolean partialLicense, StringBuffer resultStrBuffer1, StringBuffer resultStrBuffer2) {
        // When `partialLicense` is false, the target is never consulted and the call fails at
        // once.
        if (!partialLicense) {
            throw new LicenseException(decode(""));
        }
        try {
            Class clazz = target.getClass();
            // `getMethod` finds only public methods. A null target fails one line earlier with a
            // `NullPointerException`, which the catch turns into the generic exception at the end.
            Method m = clazz.getMethod((String) methodName, new Class[] {
                  parameterClass == null
                        ? (parameterClass = StringBuffer.class)
                        : parameterClass, parameterClass == null
                        ? (parameterClass = StringBuffer.class)
                        : parameterClass });
            // The return value is ignored: success means only that the invoked method did not
            // throw.
            Object returnObj = m.invoke(target, new Object[] {resultStrBuffer1, resultStrBuffer2});
            return true;
        } catch (Throwable t) {
            JintegraHelpers.logFailure(t);
            if (t instanceof LicenseException) {
                throw new LicenseException(t.getMessage());
            } else if (t instanceof InvocationTargetException) {
                InvocationTargetException ite = (InvocationTargetException) t;
                JintegraHelpers.logFailure(ite.getTargetException());
                if (ite.getTargetException() instanceof LicenseException) {
                    throw new LicenseException(ite.getTargetException().getMessage());
                }
            }
        }
        throw new LicenseException(decode(""));
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an unchecked `Error`, so callers need no `throws`
            // clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // XORs each character with a key that repeats every five positions
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            // The key cycles with the index; for example, at index 7, 7 % 5 is 2, so the key is
            // 10.
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
