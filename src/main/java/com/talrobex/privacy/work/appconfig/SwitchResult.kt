package com.talrobex.privacy.work.appconfig

object SwitchResult {

        fun isBothSet(value: Int): Boolean {
            return isFlagOneSet(value) && isFlagTwoSet(value)
        }

        /// 设置某一项
        fun applySwitch(@SwitchType type: Int, value: Int, on: Boolean): Int {
            return when (type) {
                SwitchType.FLAG_ONE -> {
                    if (on) {
                        value or 1
                    } else {
                        value and 1.inv()
                    }
                }

                SwitchType.FLAG_TWO -> {
                    if (on) {
                        value or 2
                    } else {
                        value and 2.inv()
                    }
                }

                else -> {
                    // Any other type, FLAG_FOUR included, returns 0 instead of value.
                    0
                }
            }

        }

        fun isFlagOneSet(value: Int): Boolean {
            // Parsed as (value and 1) == 1, since named infix calls bind tighter than ==.
            return value and 1 == 1
        }

        fun isFlagTwoSet(value: Int): Boolean {
            return value and 2 == 2
        }
    }
