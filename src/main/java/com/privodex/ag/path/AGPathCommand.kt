/*
 * Declares an empty AGPathCommand class in the path package, with no members.
 */
package com.privodex.ag.path

class AGPathCommand
