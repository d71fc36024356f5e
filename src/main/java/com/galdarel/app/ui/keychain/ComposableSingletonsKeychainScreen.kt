/*
 * Holds 42 composable lambdas for the keychain package as fields of one object, each built by
 * composableLambdaInstance from an integer key, a tracked flag and a body object's INSTANCE. All
 * 42 are vals of a Kotlin object, so they are created together the first time any one is read, and
 * every later read returns that same instance. Fields typed Function3 take one Any? argument
 * before the Composer and the Int, while Function2 fields take only the Composer and the Int. The
 * field numbers do not follow the body class suffixes, so each line has to be read on its own to
 * find which body a field uses.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

// Capture-free composable lambdas of the keychain screen, created once and shared.
// Each body lives in its own singleton class, referenced through its INSTANCE.
object `ComposableSingletons$KeychainScreenKt` {
    /**
     * The first argument is the key composableLambdaInstance receives for this lambda. All 42
     * fields pass different keys, so a new field needs a key that is not already in the list.
     */
    internal val lambda_1: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(448549970, false, `ComposableSingletons$KeychainScreenKt$1`.INSTANCE)
    /**
     * Here the numbers start to diverge: lambda_2 is backed by $12, lambda_3 by $23 and lambda_4
     * by $34, so the field number says nothing about the body class.
     */
    internal val lambda_2: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(578414548, false, `ComposableSingletons$KeychainScreenKt$12`.INSTANCE)
    /**
     * This is the first Function2 field. Its body gets no Any? argument, only the Composer and the
     * Int.
     */
    internal val lambda_3: Function2<Composer, Int, Any?> =
        composableLambdaInstance(1749322932, false, `ComposableSingletons$KeychainScreenKt$23`.INSTANCE)
    /**
     * Every field passes false as the second argument, so none of the 42 lambdas is created as
     * tracked.
     */
    internal val lambda_4: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-95652237, false, `ComposableSingletons$KeychainScreenKt$34`.INSTANCE)
    internal val lambda_5: Function2<Composer, Int, Any?> =
        composableLambdaInstance(2009052088, false, `ComposableSingletons$KeychainScreenKt$38`.INSTANCE)
    /**
     * lambda_5 through lambda_9 use the highest suffixes, $38 through $42, in order.
     */
    internal val lambda_6: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-1537475718, false, `ComposableSingletons$KeychainScreenKt$39`.INSTANCE)
    internal val lambda_7: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-1809530312, false, `ComposableSingletons$KeychainScreenKt$40`.INSTANCE)
    internal val lambda_8: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1342081389, false, `ComposableSingletons$KeychainScreenKt$41`.INSTANCE)
    internal val lambda_9: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-933538595, false, `ComposableSingletons$KeychainScreenKt$42`.INSTANCE)
    /**
     * From here the suffixes count up from $2. The count skips $12, $23 and $34, which lambda_2 to
     * lambda_4 already use, and stops at $37 because $38 to $42 are taken.
     */
    internal val lambda_10: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-348386979, false, `ComposableSingletons$KeychainScreenKt$2`.INSTANCE)
    internal val lambda_11: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-379721050, false, `ComposableSingletons$KeychainScreenKt$3`.INSTANCE)
    internal val lambda_12: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-117058617, false, `ComposableSingletons$KeychainScreenKt$4`.INSTANCE)
    internal val lambda_13: Function2<Composer, Int, Any?> =
        composableLambdaInstance(1514354722, false, `ComposableSingletons$KeychainScreenKt$5`.INSTANCE)
    internal val lambda_14: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-2033222940, false, `ComposableSingletons$KeychainScreenKt$6`.INSTANCE)
    internal val lambda_15: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-1615334238, false, `ComposableSingletons$KeychainScreenKt$7`.INSTANCE)
    internal val lambda_16: Function2<Composer, Int, Any?> =
        composableLambdaInstance(989759501, false, `ComposableSingletons$KeychainScreenKt$8`.INSTANCE)
    internal val lambda_17: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1343298167, false, `ComposableSingletons$KeychainScreenKt$9`.INSTANCE)
    internal val lambda_18: Function2<Composer, Int, Any?> =
        composableLambdaInstance(1294662888, false, `ComposableSingletons$KeychainScreenKt$10`.INSTANCE)
    internal val lambda_19: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(1868013230, false, `ComposableSingletons$KeychainScreenKt$11`.INSTANCE)
    /**
     * $12 is skipped at this point because lambda_2 already refers to it.
     */
    internal val lambda_20: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-668138041, false, `ComposableSingletons$KeychainScreenKt$13`.INSTANCE)
    internal val lambda_21: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(2106033432, false, `ComposableSingletons$KeychainScreenKt$14`.INSTANCE)
    internal val lambda_22: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(1399436826, false, `ComposableSingletons$KeychainScreenKt$15`.INSTANCE)
    internal val lambda_23: Function2<Composer, Int, Any?> =
        composableLambdaInstance(433642783, false, `ComposableSingletons$KeychainScreenKt$16`.INSTANCE)
    internal val lambda_24: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-335174608, false, `ComposableSingletons$KeychainScreenKt$17`.INSTANCE)
    internal val lambda_25: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(1378084034, false, `ComposableSingletons$KeychainScreenKt$18`.INSTANCE)
    internal val lambda_26: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(793312384, false, `ComposableSingletons$KeychainScreenKt$19`.INSTANCE)
    internal val lambda_27: Function2<Composer, Int, Any?> =
        composableLambdaInstance(808893275, false, `ComposableSingletons$KeychainScreenKt$20`.INSTANCE)
    internal val lambda_28: Function2<Composer, Int, Any?> =
        composableLambdaInstance(2030587562, false, `ComposableSingletons$KeychainScreenKt$21`.INSTANCE)
    internal val lambda_29: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(1747889986, false, `ComposableSingletons$KeychainScreenKt$22`.INSTANCE)
    /**
     * $23 is skipped here because lambda_3 holds it.
     */
    internal val lambda_30: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-2075791607, false, `ComposableSingletons$KeychainScreenKt$24`.INSTANCE)
    internal val lambda_31: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(645367457, false, `ComposableSingletons$KeychainScreenKt$25`.INSTANCE)
    internal val lambda_32: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(679744280, false, `ComposableSingletons$KeychainScreenKt$26`.INSTANCE)
    internal val lambda_33: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(1898023897, false, `ComposableSingletons$KeychainScreenKt$27`.INSTANCE)
    internal val lambda_34: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(2008123216, false, `ComposableSingletons$KeychainScreenKt$28`.INSTANCE)
    internal val lambda_35: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-1813612129, false, `ComposableSingletons$KeychainScreenKt$29`.INSTANCE)
    internal val lambda_36: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-2044628890, false, `ComposableSingletons$KeychainScreenKt$30`.INSTANCE)
    internal val lambda_37: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(436917083, false, `ComposableSingletons$KeychainScreenKt$31`.INSTANCE)
    internal val lambda_38: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(261959954, false, `ComposableSingletons$KeychainScreenKt$32`.INSTANCE)
    internal val lambda_39: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-888970418, false, `ComposableSingletons$KeychainScreenKt$33`.INSTANCE)
    /**
     * $34 is skipped here because lambda_4 holds it.
     */
    internal val lambda_40: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(58067468, false, `ComposableSingletons$KeychainScreenKt$35`.INSTANCE)
    internal val lambda_41: Function2<Composer, Int, Any?> =
        composableLambdaInstance(1689480807, false, `ComposableSingletons$KeychainScreenKt$36`.INSTANCE)
    /**
     * This is the last field. With $37 each suffix from $1 to $42 backs exactly one field.
     */
    internal val lambda_42: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-159244820, false, `ComposableSingletons$KeychainScreenKt$37`.INSTANCE)
}
