/*
 * Evaluates an MVEL expression against a variable map and returns the result as text.
 */
package org.garlatro.cloud.dlock.utils;

import com.google.common.base.Strings;

import java.util.Map;

import org.mvel2.MVEL;

public class MvelUtils {

    public static String eval(String evalExpression, Map<String, Object> variableMap) {

        // With no expression or no variables the input is returned unchanged.
        if (Strings.isNullOrEmpty(evalExpression) || variableMap == null || variableMap.size() == 0) {
            return evalExpression;
        }

        return String.valueOf(MVEL.eval(evalExpression, variableMap));
    }

}
