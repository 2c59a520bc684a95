package kr.co.callalin.npaccount.cart

/**
 * 장바구니 상품 데이터 모델
 *
 * @param productId: 상품 ID
 * @param quantity: 수량
 */
public data class NPCartItem(
    // 상품 id
    val productId: String,
    // 수량
    val quantity: Int,
)
