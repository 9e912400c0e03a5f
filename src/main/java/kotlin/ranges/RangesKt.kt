@file:JvmName("RangesKt")
@file:JvmMultifileClass

package kotlin.ranges

import androidx.compose.ui.unit.Dp

/**
 * 将 Double 强制转换为至少为零的值
 *
 * 如果原值小于 0，返回 0.0；否则返回原值
 *
 * @param value Double 值
 * @return 至少为零的 Double 值
 */
fun a(value: Double): Double = value.coerceAtLeast(0.0)

/**
 * 将 Long 强制转换为至少为零的值
 *
 * 如果原值小于 0，返回 0L；否则返回原值
 *
 * @param value Long 值
 * @return 至少为零的 Long 值
 */
fun b(value: Long): Long = value.coerceAtLeast(0L)

/**
 * 将 Dp 强制转换为至少为 minimumValue 的值
 *
 * @param value Dp 值
 * @param minimumValue 允许的最小值
 * @return 至少为 minimumValue 的值
 */
fun c(value: Dp, minimumValue: Dp): Comparable<Dp> = value.coerceAtLeast(minimumValue)

/**
 * 将 Dp 强制转换为至多为 maximumValue 的值
 *
 * @param value Dp 值
 * @param maximumValue 允许的最大值
 * @return 至多为 maximumValue 的值
 */
fun d(value: Dp, maximumValue: Dp): Comparable<Dp> = value.coerceAtMost(maximumValue)

/**
 * 将 Int 限制在指定范围内
 *
 * @param value Int 值
 * @param range 目标范围
 * @return 限制在范围内的 Int 值
 */
fun e(value: Int, range: IntRange): Int = value.coerceIn(range)

/**
 * 将 Long 限制在指定范围内
 *
 * @param value Long 值
 * @param range 目标范围
 * @return 限制在范围内的 Long 值
 */
fun f(value: Long, range: LongRange): Long = value.coerceIn(range)

/**
 * 将 Float 限制在指定的 Float 范围内
 *
 * @param value Float 值
 * @param range 目标 Float 范围
 * @return 限制在范围内的值
 */
fun g(value: Float, range: ClosedFloatingPointRange<Float>): Comparable<Float> = value.coerceIn(range)

/**
 * 将 Int 限制在 [minimumValue, maximumValue] 内，为 null 的边界不做限制
 *
 * @param value Int 值
 * @param minimumValue 最小值
 * @param maximumValue 最大值
 * @return 限制在范围内的值
 */
fun h(value: Int, minimumValue: Int?, maximumValue: Int?): Comparable<Int> =
    value.coerceIn(minimumValue, maximumValue)

/**
 * 将 IntRange 反转
 *
 * @param range IntRange
 * @return 反转后的 IntProgression
 */
fun i(range: IntRange): IntProgression = range.reversed()

/**
 * 对 IntRange 按步长进行迭代
 *
 * @param stepLength 步长值
 * @param range IntRange
 * @return 按步长迭代的 IntProgression
 */
fun j(stepLength: Int, range: IntRange): IntProgression = range.step(stepLength)
