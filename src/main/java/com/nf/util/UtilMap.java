package com.nf.util;

import java.util.HashMap;
import java.util.Map;

public class UtilMap
{
    /**
     * Keys are uppercase two-letter codes like those from Locale.getCountry(). Every stored value
     * is 1 or 2, never 0.
     */
    final public static Map<String, Integer> CountryCode = new HashMap<String, Integer>()
    {{
        /// EU 27국가 : 유럽연합(European Union)
        put("AT", 2);//오스트리아
        put("BE", 2);//벨기에
        put("BG", 2);//불가리아
        put("HR", 2);//크로아티아
        put("CY", 2);//키프로스
        put("CZ", 1);//체코
        put("DK", 2);//덴마크
        put("EE", 2);//에스토니아
        put("FI", 2);//핀란드
        put("FR", 2);//프랑스
        put("DE", 2);//독일
        put("GR", 2);//그리스
        put("HU", 2);//헝가리
        put("IE", 2);//아일랜드
        put("IT", 2);//이탈리아
        put("LV", 1);//라트비아
        put("LT", 2);//리투아니아
        put("LU", 2);//룩셈부르크
        put("MT", 2);//몰타
        put("NL", 2);//네덜란드
        put("PL", 2);//폴란드
        put("PT", 2);//포르투갈
        put("RO", 2);//루마니아
        put("SK", 2);//슬로바키아
        put("SI", 2);//슬로베니아
        put("ES", 2);//스페인
        put("SE", 2);//스웨덴
        put("GB", 2);//영국

        // etc
        put("KR", 1);//Korea
        put("IN", 1);//India
        put("RU", 1);//Russia
    }};

    // 0 = code not listed
    public static int CheckCountry(String cc)
    {
        // Lookup is case-sensitive, so "kr" is not found. A null code or an unlisted code returns
        // 0.
        if(CountryCode.containsKey(cc))
        {
            Integer value = CountryCode.get(cc);
            if(value != null) return value;
        }
        return 0;
    }
}
