/*
 * Sets, clears and tests bits of an Int mask using the SwitchType constants FLAG_ONE (1) and
 * FLAG_TWO (2). applySwitch returns a new mask and keeps no state of its own. The two isFlag
 * checks each test one bit, and isBothSet joins them.
 */
package com.talrobex.privacy.work.appconfig

object SwitchResult {

        /**
         * Example: 3 gives true, while 1 or 2 gives false; higher bits such as 4 do not affect the
         * result.
         */
        fun isBothSet(value: Int): Boolean {
            return isFlagOneSet(value) && isFlagTwoSet(value)
        }

        /// 设置某一项
        fun applySwitch(@SwitchType type: Int, value: Int, on: Boolean): Int {
            return when (type) {
                SwitchType.FLAG_ONE -> {
                    if (on) {
                        value or SwitchType.FLAG_ONE
                    } else {
                        // inv() keeps every other bit, so clearing FLAG_ONE from 3 gives 2.
                        value and SwitchType.FLAG_ONE.inv()
                    }
                }

                SwitchType.FLAG_TWO -> {
                    if (on) {
                        value or SwitchType.FLAG_TWO
                    } else {
                        // Clearing FLAG_TWO from 7 gives 5, and clearing it when it is already
                        // unset returns value as it was.
                        value and SwitchType.FLAG_TWO.inv()
                    }
                }

                else -> {
                    // Any other type, FLAG_FOUR included, leaves value unchanged.
                    value
                }
            }

        }

        fun isFlagOneSet(value: Int): Boolean {
            // Parsed as (value and FLAG_ONE) == FLAG_ONE, since named infix calls bind tighter
            // than ==.
            return value and SwitchType.FLAG_ONE == SwitchType.FLAG_ONE
        }

        fun isFlagTwoSet(value: Int): Boolean {
            return value and SwitchType.FLAG_TWO == SwitchType.FLAG_TWO
        }
    }
