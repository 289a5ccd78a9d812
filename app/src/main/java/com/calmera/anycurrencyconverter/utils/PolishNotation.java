/*
 * Evaluates an arithmetic string in two passes. toRPN splits it into number and operator tokens in
 * postfix order, and calculateRPN evaluates them with a stack of BigDecimal values. Any character
 * that is not one of the four operators is taken as part of a number.
 */
package com.calmera.anycurrencyconverter.utils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Evaluates the keyboard's expressions (numbers with + - * /) through reverse Polish notation.
 */
public class PolishNotation {

    private static final String OPERATORS = "+-*/";

    /**
     * Usual precedence: * and / before + and -, left to right. An empty expression gives 0, and a
     * trailing operator is ignored, so "12+" gives 12. For example, "2+3*4" gives 14.
     */
    public static BigDecimal calculateExpression(String expression) {
        // Only one trailing operator is removed, because toRPN would otherwise push an operator
        // that has only one operand.
        if (!expression.isEmpty() && isOperator(expression.charAt(expression.length() - 1))) {
            expression = expression.substring(0, expression.length() - 1);
        }
        return calculateRPN(toRPN(expression));
    }

    // Shunting-yard: "2+3*4" becomes [2, 3, 4, *, +]
    private static List<String> toRPN(String expression) {
        List<String> output = new ArrayList<String>();
        Deque<Character> operators = new ArrayDeque<Character>();
        StringBuilder number = new StringBuilder();

        for (char c : expression.toCharArray()) {
            if (isOperator(c)) {
                if (number.length() > 0) {
                    output.add(number.toString());
                    number.setLength(0);
                }
                // Using >= pops operators of equal priority, which keeps them left-associative.
                // "8-3-2" becomes [8, 3, -, 2, -], which gives 3, not 7.
                while (!operators.isEmpty() && priority(operators.peek()) >= priority(c)) {
                    output.add(String.valueOf(operators.pop()));
                }
                operators.push(c);
            } else {
                number.append(c);
            }
        }
        if (number.length() > 0) {
            output.add(number.toString());
        }
        while (!operators.isEmpty()) {
            output.add(String.valueOf(operators.pop()));
        }
        return output;
    }

    private static BigDecimal calculateRPN(List<String> tokens) {
        Deque<BigDecimal> stack = new ArrayDeque<BigDecimal>();

        for (String token : tokens) {
            if (token.length() == 1 && isOperator(token.charAt(0))) {
                // The right operand was pushed last, so it is popped first. This matters for - and
                // /.
                BigDecimal right = stack.pop();
                BigDecimal left = stack.pop();
                switch (token.charAt(0)) {
                    case '+':
                        stack.push(left.add(right));
                        break;
                    case '-':
                        stack.push(left.subtract(right));
                        break;
                    case '*':
                        stack.push(left.multiply(right));
                        break;
                    default:
                        // DECIMAL64 keeps 16 significant digits, rounding half-even, so 1/3 gives
                        // 0.3333333333333333 and does not throw for a non-terminating quotient. A
                        // zero divisor still makes divide throw ArithmeticException.
                        stack.push(left.divide(right, MathContext.DECIMAL64));
                        break;
                }
            } else {
                stack.push(new BigDecimal(token));
            }
        }
        // The stack is empty only when there are no tokens, as for "" or "+". Those cases give 0.
        return stack.isEmpty() ? BigDecimal.ZERO : stack.pop();
    }

    private static boolean isOperator(char c) {
        return OPERATORS.indexOf(c) != -1;
    }

    private static int priority(char operator) {
        return (operator == '*' || operator == '/') ? 2 : 1;
    }
}
