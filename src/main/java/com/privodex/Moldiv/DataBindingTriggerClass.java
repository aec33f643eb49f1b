package com.privodex.Moldiv;

/**
 * 이 파일은 DataBinding Task 가 정상적으로 동작하기 위해서 필요
 */
public class DataBindingTriggerClass {
}
