package com.privodex.Moldiv;

/**
 * 현재 사용되는 결제 설정 (기본 설정을 그대로 사용)
 */
class AppDefinePayment extends AppDefinePaymentDefault {

}
