package com.garlarel.mm.ime;

/**
 * The wrapper in IMEModule forwards every callback on the UI thread. Lock and unlock arrive once
 * per outermost batch edit.
 */
public interface IIMEModuleEventListener {

    // 디버깅 메시지가 필요한 경우 출력됩니다.
    void onDebugMessage(String message);

    // 백 버튼 or 키보드 숨김 버튼 등으로 키보드를 닫을 때 호출됩니다.
    void onKeyboardCloseButton();

    // 텍스트 객체의 일괄 변경 작업을 시작할 때 호출됩니다.
    void onRequestEditableLock();

    // 전체 텍스트 변경 작업 해제시 호출됩니다.
    void onRequestEditableUnlock();

    // 입력 결과를 통지하기 위해 사용됩니다.
    void onContentUpdate(int handleId, IMETextDump dump);

    // 키보드 닫기가 완료되었다는 것을 통지하기 위해 사용됩니다.
    void onKeyboardClosed(int selectionPosition);

    // 키보드 높이 변경을 통지하기 위해 사용됩니다.
    void onKeyboardHeightChanged(float keyboardHeight);
}
