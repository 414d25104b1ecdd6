package com.baidu.sapi2.result;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: the answer to choosing a popular portrait.
 */
public class SetPopularPortraitResult extends SapiResult {
}
