package com.privodex.ag.path

/**
 * Path
 */
class AGPath() {
}
