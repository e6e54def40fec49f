/*
 * Evaluates boolean expressions with one JEval Evaluator kept in a static field and shared by both
 * methods. Each call clears that evaluator's functions and variables first, so nothing from an
 * earlier call carries over. One overload also binds a single variable to a double. Evaluation
 * errors are logged and the method returns false.
 */
package com.nf.util.evaluator;

import com.nf.util.debug.NFDebug;

import net.sourceforge.jeval.EvaluationException;
import net.sourceforge.jeval.Evaluator;

public class NFEvaluator {
    private final static Evaluator evaluator = new Evaluator();

    public static boolean GetBooleanResult(String expression, String strKey, double value) {
        boolean booleanResult = false;
        try {
            evaluator.clearFunctions();
            evaluator.clearVariables();
            // Double.toString renders 3 as "3.0", and that text is what the variable is bound to.
            String strValue = Double.toString(value);
            evaluator.putVariable(strKey, strValue);
            booleanResult = evaluator.getBooleanResult(expression);
            NFDebug.LogD("nf_common", "NFEvaluator ", expression, " ", strKey, "=", strValue,
                " getBooleanResult=", NFDebug.LogStr(booleanResult));
        } catch (EvaluationException e) {
            NFDebug.LogE("nf_common", "NFEvaluator Error=" + e.getMessage());
        }
        // The same false comes back for an expression that evaluates to false and for one that
        // throws.
        return booleanResult;
    }

    public static boolean GetBooleanResult(String expression) {
        boolean booleanResult = false;
        try {
            evaluator.clearFunctions();
            evaluator.clearVariables();
            booleanResult = evaluator.getBooleanResult(expression);
            NFDebug.LogD("nf_common", "NFEvaluator ", expression, "result",
                String.valueOf(booleanResult));
        } catch (EvaluationException e) {
            NFDebug.LogE("nf_common", "NFEvaluator Error=" + e.getMessage());
        }
        return booleanResult;
    }
}
