package com.renvivel.event

/** Values of the credit purchase page analytics event (YMK_Credit_Purchase_Page). */
object CreditPurchasePageEvent {
    enum class Operation { pageview }
}
