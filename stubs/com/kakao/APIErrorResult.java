// Stand-in for the Kakao SDK's APIErrorResult (Kakao story is not available in this build).
package com.kakao;

public class APIErrorResult {
}
