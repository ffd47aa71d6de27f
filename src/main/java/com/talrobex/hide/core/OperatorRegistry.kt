package com.talrobex.hide.core

import com.talrobex.hide.operator.FileOperator

/**
 * 已注册的文件操作：主操作处理旧布局（隐藏目录外）的文件，备用操作处理 hide_v2 中的文件
 */
object OperatorRegistry {

    var operators = Operators(emptyList())
        private set

    fun register(primary: FileOperator, secondary: FileOperator) {
        operators = Operators(listOf(primary, secondary))
    }

    class Operators(private val list: List<FileOperator>) {
        fun primaryOperator(): FileOperator = list[0]
        fun secondaryOperator(): FileOperator = list[1]
        fun allOperators(): List<FileOperator> = list
    }
}
