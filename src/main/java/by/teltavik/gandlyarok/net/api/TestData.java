/*
 * Builds ready-made protocol messages as MCA objects without any socket traffic. Each static
 * method holds one complete XML document as a string literal, turns it into bytes with
 * String.getBytes() in the platform default charset, and passes those bytes to
 * SocketManager.toMCA. Four methods return the resulting MCA unchanged. getCardRangeData walks
 * from the root through getMcaSvcRs and getMcaConfigRs and returns only the CardRangeData part.
 * The class has no fields, so its methods can be called in any order and any number of times
 * without affecting one another.
 */
package by.teltavik.gandlyarok.net.api;

import by.teltavik.gandlyarok.net.api.model.CardRangeData;
import by.teltavik.gandlyarok.net.api.model.MCA;

/**
 * Deprecated makes the compiler warn at every use outside this class. Abstract, with only static
 * members, means the class is reached only through its static methods. Abstract blocks `new
 * TestData()` but still allows subclassing.
 */
@Deprecated
public abstract class TestData {

    /**
     * Returns a history response (McaInfRs/McaHistRs) whose header status code is 0, with ten
     * HistTrnRec entries listed newest first by TrnDt and with SrvTrnNum counting down from 10 to
     * 1. The records mix Purchase and Reversal types, and INFO and ERROR status classes. Reversal
     * records carry no Purpose element, so any reader of these records must cope with a missing
     * Purpose. Amounts are whole numbers with no decimal point, for example 100 or 8700. The
     * second record's StatusText continues across several concatenated pieces, each ending in \n,
     * so that element's text contains embedded line breaks. Masked PANs keep a leading digit and
     * the last four digits, with asterisks between.
     */
    public static MCA getInfHist() {
        return SocketManager.toMCA(("<MCA>\n" +
                "    <McaInfRs>\n" +
                "        <McaHistRs>\n" +
                "            <MsgHeadRs>\n" +
                "                <RqId>30b2612b-7a58-4a4a-9082-4da58be59c27</RqId>\n" +
                "                <ServerDt>2017-10-23T16:54:00.615+03:00</ServerDt>\n" +
                "                <Status>\n" +
                "                    <StatusCode>0</StatusCode>\n" +
                "                    <StatusClass>Info</StatusClass>\n" +
                "                </Status>\n" +
                "                <ActionData/>\n" +
                "                <TrackInf>\n" +
                "                    <SourceId>SGG00050</SourceId>\n" +
                "                    <PhoneNum>375000000001</PhoneNum>\n" +
                "                </TrackInf>\n" +
                "            </MsgHeadRs>\n" +
                "            <HistTrnList>\n" +
                "                <HistTrnRec>\n" +
                "                    <TrnDt>2017-10-23T16:15:25.000+03:00</TrnDt>\n" +
                "                    <TrnMaskPan>4***********0464</TrnMaskPan>\n" +
                "                    <TrnInf>\n" +
                "                        <TrnType>Reversal</TrnType>\n" +
                "                        <TrnCounter>1585119</TrnCounter>\n" +
                "                        <CurAmt>\n" +
                "                            <Amt>100</Amt>\n" +
                "                            <CurCode>BYN</CurCode>\n" +
                "                        </CurAmt>\n" +
                "                    </TrnInf>\n" +
                "                    <TrnSrvInf>\n" +
                "                        <SrvTrnNum>10</SrvTrnNum>\n" +
                "                        <RefNum>729616604258</RefNum>\n" +
                "                        <AuthCode>701299</AuthCode>\n" +
                "                        <SrvTraceId>1585119</SrvTraceId>\n" +
                "                        <ActionCode>400</ActionCode>\n" +
                "                    </TrnSrvInf>\n" +
                "                    <TrnStatus>\n" +
                "                        <StatusCode>400</StatusCode>\n" +
                "                        <StatusClass>INFO</StatusClass>\n" +
                "                        <StatusText>Одобрено</StatusText>\n" +
                "                    </TrnStatus>\n" +
                "                </HistTrnRec>\n" +
                "                <HistTrnRec>\n" +
                "                    <TrnDt>2017-10-23T16:13:52.000+03:00</TrnDt>\n" +
                "                    <TrnMaskPan>5***********0464</TrnMaskPan>\n" +
                "                    <TrnInf>\n" +
                "                        <TrnType>Purchase</TrnType>\n" +
                "                        <TrnCounter>1585104</TrnCounter>\n" +
                "                        <Purpose>\u0435\u0440\u0440</Purpose>\n" +
                "                        <CurAmt>\n" +
                "                            <Amt>100</Amt>\n" +
                "                            <CurCode>BYN</CurCode>\n" +
                "                        </CurAmt>\n" +
                "                    </TrnInf>\n" +
                "                    <TrnSrvInf>\n" +
                "                        <SrvTrnNum>9</SrvTrnNum>\n" +
                "                        <RefNum>729616604258</RefNum>\n" +
                "                        <AuthCode>701299</AuthCode>\n" +
                "                        <SrvTraceId>1585104</SrvTraceId>\n" +
                "                        <ActionCode>0</ActionCode>\n" +
                "                    </TrnSrvInf>\n" +
                "                    <TrnStatus>\n" +
                "                        <StatusCode>0</StatusCode>\n" +
                "                        <StatusClass>INFO</StatusClass>\n" +
                "                        <StatusText>Одобрено,\n" +
                        "я добавил много текста,\n" +
                        "чтобы проверить,\n" +
                        "как будет скроллироваться чек\n" +
                        "при больших объёмах информации.\n" +
                        "И ещё немного текста в догонку</StatusText>\n" +
                "                    </TrnStatus>\n" +
                "                </HistTrnRec>\n" +
                "                <HistTrnRec>\n" +
                "                    <TrnDt>2017-10-23T16:10:23.000+03:00</TrnDt>\n" +
                "                    <TrnMaskPan>6***********0464</TrnMaskPan>\n" +
                "                    <TrnInf>\n" +
                "                        <TrnType>Purchase</TrnType>\n" +
                "                        <TrnCounter>1585087</TrnCounter>\n" +
                "                        <Purpose>оро</Purpose>\n" +
                "                        <CurAmt>\n" +
                "                            <Amt>8700</Amt>\n" +
                "                            <CurCode>BYN</CurCode>\n" +
                "                        </CurAmt>\n" +
                "                    </TrnInf>\n" +
                "                    <TrnSrvInf>\n" +
                "                        <SrvTrnNum>8</SrvTrnNum>\n" +
                "                        <RefNum>729616599458</RefNum>\n" +
                "                        <AuthCode>201836</AuthCode>\n" +
                "                        <SrvTraceId>1585087</SrvTraceId>\n" +
                "                        <ActionCode>116</ActionCode>\n" +
                "                    </TrnSrvInf>\n" +
                "                    <TrnStatus>\n" +
                "                        <StatusCode>116</StatusCode>\n" +
                "                        <StatusClass>ERROR</StatusClass>\n" +
                "                        <StatusText>Отказ, недостаточно средств</StatusText>\n" +
                "                    </TrnStatus>\n" +
                "                </HistTrnRec>\n" +
                "                <HistTrnRec>\n" +
                "                    <TrnDt>2017-10-23T16:09:01.000+03:00</TrnDt>\n" +
                "                    <TrnMaskPan>9***********0464</TrnMaskPan>\n" +
                "                    <TrnInf>\n" +
                "                        <TrnType>Purchase</TrnType>\n" +
                "                        <TrnCounter>1585083</TrnCounter>\n" +
                "                        <Purpose>оло</Purpose>\n" +
                "                        <CurAmt>\n" +
                "                            <Amt>9800</Amt>\n" +
                "                            <CurCode>BYN</CurCode>\n" +
                "                        </CurAmt>\n" +
                "                    </TrnInf>\n" +
                "                    <TrnSrvInf>\n" +
                "                        <SrvTrnNum>7</SrvTrnNum>\n" +
                "                        <RefNum>729616597598</RefNum>\n" +
                "                        <AuthCode>201836</AuthCode>\n" +
                "                        <SrvTraceId>1585083</SrvTraceId>\n" +
                "                        <ActionCode>116</ActionCode>\n" +
                "                    </TrnSrvInf>\n" +
                "                    <TrnStatus>\n" +
                "                        <StatusCode>116</StatusCode>\n" +
                "                        <StatusClass>ERROR</StatusClass>\n" +
                "                        <StatusText>Отказ, недостаточно средств</StatusText>\n" +
                "                    </TrnStatus>\n" +
                "                </HistTrnRec>\n" +
                "                <HistTrnRec>\n" +
                "                    <TrnDt>2017-10-23T16:07:32.000+03:00</TrnDt>\n" +
                "                    <TrnMaskPan>4***********0464</TrnMaskPan>\n" +
                "                    <TrnInf>\n" +
                "                        <TrnType>Purchase</TrnType>\n" +
                "                        <TrnCounter>1585075</TrnCounter>\n" +
                "                        <Purpose>ооол</Purpose>\n" +
                "                        <CurAmt>\n" +
                "                            <Amt>6690</Amt>\n" +
                "                            <CurCode>BYN</CurCode>\n" +
                "                        </CurAmt>\n" +
                "                    </TrnInf>\n" +
                "                    <TrnSrvInf>\n" +
                "                        <SrvTrnNum>6</SrvTrnNum>\n" +
                "                        <RefNum>729616595522</RefNum>\n" +
                "                        <AuthCode>201836</AuthCode>\n" +
                "                        <SrvTraceId>1585075</SrvTraceId>\n" +
                "                        <ActionCode>116</ActionCode>\n" +
                "                    </TrnSrvInf>\n" +
                "                    <TrnStatus>\n" +
                "                        <StatusCode>116</StatusCode>\n" +
                "                        <StatusClass>ERROR</StatusClass>\n" +
                "                        <StatusText>Отказ, недостаточно средств</StatusText>\n" +
                "                    </TrnStatus>\n" +
                "                </HistTrnRec>\n" +
                "                <HistTrnRec>\n" +
                "                    <TrnDt>2017-10-23T15:59:22.000+03:00</TrnDt>\n" +
                "                    <TrnMaskPan>4***********0464</TrnMaskPan>\n" +
                "                    <TrnInf>\n" +
                "                        <TrnType>Reversal</TrnType>\n" +
                "                        <TrnCounter>1585046</TrnCounter>\n" +
                "                        <CurAmt>\n" +
                "                            <Amt>100</Amt>\n" +
                "                            <CurCode>BYN</CurCode>\n" +
                "                        </CurAmt>\n" +
                "                    </TrnInf>\n" +
                "                    <TrnSrvInf>\n" +
                "                        <SrvTrnNum>5</SrvTrnNum>\n" +
                "                        <RefNum>729615583560</RefNum>\n" +
                "                        <AuthCode>456461</AuthCode>\n" +
                "                        <SrvTraceId>1585046</SrvTraceId>\n" +
                "                        <ActionCode>400</ActionCode>\n" +
                "                    </TrnSrvInf>\n" +
                "                    <TrnStatus>\n" +
                "                        <StatusCode>400</StatusCode>\n" +
                "                        <StatusClass>INFO</StatusClass>\n" +
                "                        <StatusText>Одобрено</StatusText>\n" +
                "                    </TrnStatus>\n" +
                "                </HistTrnRec>\n" +
                "                <HistTrnRec>\n" +
                "                    <TrnDt>2017-10-23T15:58:41.000+03:00</TrnDt>\n" +
                "                    <TrnMaskPan>4***********0464</TrnMaskPan>\n" +
                "                    <TrnInf>\n" +
                "                        <TrnType>Purchase</TrnType>\n" +
                "                        <TrnCounter>1585044</TrnCounter>\n" +
                "                        <Purpose>й</Purpose>\n" +
                "                        <CurAmt>\n" +
                "                            <Amt>100</Amt>\n" +
                "                            <CurCode>BYN</CurCode>\n" +
                "                        </CurAmt>\n" +
                "                    </TrnInf>\n" +
                "                    <TrnSrvInf>\n" +
                "                        <SrvTrnNum>4</SrvTrnNum>\n" +
                "                        <RefNum>729615583560</RefNum>\n" +
                "                        <AuthCode>456461</AuthCode>\n" +
                "                        <SrvTraceId>1585044</SrvTraceId>\n" +
                "                        <ActionCode>0</ActionCode>\n" +
                "                    </TrnSrvInf>\n" +
                "                    <TrnStatus>\n" +
                "                        <StatusCode>0</StatusCode>\n" +
                "                        <StatusClass>INFO</StatusClass>\n" +
                "                        <StatusText>Одобрено</StatusText>\n" +
                "                    </TrnStatus>\n" +
                "                </HistTrnRec>\n" +
                "                <HistTrnRec>\n" +
                "                    <TrnDt>2017-10-23T15:42:08.000+03:00</TrnDt>\n" +
                "                    <TrnMaskPan>4***********0464</TrnMaskPan>\n" +
                "                    <TrnInf>\n" +
                "                        <TrnType>Purchase</TrnType>\n" +
                "                        <TrnCounter>1584981</TrnCounter>\n" +
                "                        <Purpose>й</Purpose>\n" +
                "                        <CurAmt>\n" +
                "                            <Amt>100</Amt>\n" +
                "                            <CurCode>BYN</CurCode>\n" +
                "                        </CurAmt>\n" +
                "                    </TrnInf>\n" +
                "                    <TrnSrvInf>\n" +
                "                        <SrvTrnNum>3</SrvTrnNum>\n" +
                "                        <RefNum>729615562218</RefNum>\n" +
                "                        <AuthCode>370448</AuthCode>\n" +
                "                        <SrvTraceId>1584981</SrvTraceId>\n" +
                "                        <ActionCode>117</ActionCode>\n" +
                "                    </TrnSrvInf>\n" +
                "                    <TrnStatus>\n" +
                "                        <StatusCode>117</StatusCode>\n" +
                "                        <StatusClass>ERROR</StatusClass>\n" +
                "                        <StatusText>Отказ, ошибочный ПИН-код</StatusText>\n" +
                "                    </TrnStatus>\n" +
                "                </HistTrnRec>\n" +
                "                <HistTrnRec>\n" +
                "                    <TrnDt>2017-10-23T15:40:39.000+03:00</TrnDt>\n" +
                "                    <TrnMaskPan>4***********0464</TrnMaskPan>\n" +
                "                    <TrnInf>\n" +
                "                        <TrnType>Reversal</TrnType>\n" +
                "                        <TrnCounter>1584974</TrnCounter>\n" +
                "                        <CurAmt>\n" +
                "                            <Amt>100</Amt>\n" +
                "                            <CurCode>BYN</CurCode>\n" +
                "                        </CurAmt>\n" +
                "                    </TrnInf>\n" +
                "                    <TrnSrvInf>\n" +
                "                        <SrvTrnNum>2</SrvTrnNum>\n" +
                "                        <RefNum>729615559866</RefNum>\n" +
                "                        <AuthCode>375331</AuthCode>\n" +
                "                        <SrvTraceId>1584974</SrvTraceId>\n" +
                "                        <ActionCode>400</ActionCode>\n" +
                "                    </TrnSrvInf>\n" +
                "                    <TrnStatus>\n" +
                "                        <StatusCode>400</StatusCode>\n" +
                "                        <StatusClass>INFO</StatusClass>\n" +
                "                        <StatusText>Одобрено</StatusText>\n" +
                "                    </TrnStatus>\n" +
                "                </HistTrnRec>\n" +
                "                <HistTrnRec>\n" +
                "                    <TrnDt>2017-10-23T15:40:13.000+03:00</TrnDt>\n" +
                "                    <TrnMaskPan>4***********0464</TrnMaskPan>\n" +
                "                    <TrnInf>\n" +
                "                        <TrnType>Purchase</TrnType>\n" +
                "                        <TrnCounter>1584971</TrnCounter>\n" +
                "                        <Purpose>тест</Purpose>\n" +
                "                        <CurAmt>\n" +
                "                            <Amt>100</Amt>\n" +
                "                            <CurCode>BYN</CurCode>\n" +
                "                        </CurAmt>\n" +
                "                    </TrnInf>\n" +
                "                    <TrnSrvInf>\n" +
                "                        <SrvTrnNum>1</SrvTrnNum>\n" +
                "                        <RefNum>729615559866</RefNum>\n" +
                "                        <AuthCode>375331</AuthCode>\n" +
                "                        <SrvTraceId>1584971</SrvTraceId>\n" +
                "                        <ActionCode>0</ActionCode>\n" +
                "                    </TrnSrvInf>\n" +
                "                    <TrnStatus>\n" +
                "                        <StatusCode>0</StatusCode>\n" +
                "                        <StatusClass>INFO</StatusClass>\n" +
                "                        <StatusText>Одобрено</StatusText>\n" +
                "                    </TrnStatus>\n" +
                "                </HistTrnRec>\n" +
                "            </HistTrnList>\n" +
                "        </McaHistRs>\n" +
                "    </McaInfRs>\n" +
                "</MCA>").getBytes());
    }

    /**
     * Returns a history response with the same McaHistRs shape as getInfHist, but with eight
     * records in a different layout. Here the records run oldest first by TrnDt. SrvTrnNum does
     * not fall steadily; it goes 4, 5, 6, 5, 4, 3, 2, 1. Amounts carry two decimal places and
     * reach eight integer digits, for example 63244246.99, so numeric handling must accept
     * fractions and large values. The first record puts Purpose before TrnCounter while the others
     * put it after, so the order of children inside TrnInf varies. Both the opening and closing
     * root lines carry extra leading spaces, which XML treats as insignificant whitespace.
     */
    public static MCA getInfHistOld() {
        return SocketManager.toMCA(("<MCA>\n" +
                "     <McaInfRs>\n" +
                "         <McaHistRs>\n" +
                "             <MsgHeadRs>\n" +
                "                 <RqId>df3d3fc3-d499-4591-b564-ff92f87d9d56</RqId>\n" +
                "                 <ServerDt>2016-05-17T18:21:26.235+03:00</ServerDt>\n" +
                "                 <Status>\n" +
                "                     <StatusCode>0</StatusCode>\n" +
                "                     <StatusClass>Info</StatusClass>\n" +
                "                 </Status>\n" +
                "                 <ActionData/>\n" +
                "                 <TrackInf>\n" +
                "                     <SourceId>SGG06558</SourceId>\n" +
                "                     <PhoneNum>375000000002</PhoneNum>\n" +
                "                 </TrackInf>\n" +
                "             </MsgHeadRs>\n" +
                "             <HistTrnList>\n" +
                "                 <HistTrnRec>\n" +
                "                     <TrnDt>2016-04-07T18:01:38.000+03:00</TrnDt>\n" +
                "                     <TrnMaskPan>4***********0262</TrnMaskPan>\n" +
                "                     <TrnInf>\n" +
                "                         <TrnType>Purchase</TrnType>\n" +
                "                         <Purpose>Покупка мороженого, конфет, печенья, тортов и прочей съедобной ерунды</Purpose>\n" +
                "                         <TrnCounter>171118</TrnCounter>\n" +
                "                         <CurAmt>\n" +
                "                             <Amt>195</Amt>\n" +
                "                             <CurCode>BYN</CurCode>\n" +
                "                         </CurAmt>\n" +
                "                     </TrnInf>\n" +
                "                     <TrnSrvInf>\n" +
                "                         <SrvTrnNum>4</SrvTrnNum>\n" +
                "                         <RefNum>513818003306</RefNum>\n" +
                "                         <AuthCode>575551</AuthCode>\n" +
                "                         <SrvTraceId>171118</SrvTraceId>\n" +
                "                         <ActionCode>0</ActionCode>\n" +
                "                     </TrnSrvInf>\n" +
                "                     <TrnStatus>\n" +
                "                         <StatusCode>0</StatusCode>\n" +
                "                         <StatusClass>INFO</StatusClass>\n" +
                "                         <StatusText>Одобрено</StatusText>\n" +
                "                     </TrnStatus>\n" +
                "                 </HistTrnRec>\n" +
                "                 <HistTrnRec>\n" +
                "                     <TrnDt>2016-04-17T18:01:38.000+03:00</TrnDt>\n" +
                "                     <TrnMaskPan>5***********0262</TrnMaskPan>\n" +
                "                     <TrnInf>\n" +
                "                         <TrnType>Purchase</TrnType>\n" +
                "                         <TrnCounter>181118</TrnCounter>\n" +
                "                         <Purpose>fun</Purpose>\n" +
                "                         <CurAmt>\n" +
                "                             <Amt>69</Amt>\n" +
                "                             <CurCode>BYN</CurCode>\n" +
                "                         </CurAmt>\n" +
                "                     </TrnInf>\n" +
                "                     <TrnSrvInf>\n" +
                "                         <SrvTrnNum>5</SrvTrnNum>\n" +
                "                         <RefNum>513818003306</RefNum>\n" +
                "                         <AuthCode>575551</AuthCode>\n" +
                "                         <SrvTraceId>181118</SrvTraceId>\n" +
                "                         <ActionCode>0</ActionCode>\n" +
                "                     </TrnSrvInf>\n" +
                "                     <TrnStatus>\n" +
                "                         <StatusCode>0</StatusCode>\n" +
                "                         <StatusClass>INFO</StatusClass>\n" +
                "                         <StatusText>Одобрено</StatusText>\n" +
                "                     </TrnStatus>\n" +
                "                 </HistTrnRec>\n" +
                "                 <HistTrnRec>\n" +
                "                     <TrnDt>2016-05-01T18:01:38.000+03:00</TrnDt>\n" +
                "                     <TrnMaskPan>6***********0262</TrnMaskPan>\n" +
                "                     <TrnInf>\n" +
                "                         <TrnType>Purchase</TrnType>\n" +
                "                         <TrnCounter>191118</TrnCounter>\n" +
                "                         <Purpose>Билет на автобус</Purpose>\n" +
                "                         <CurAmt>\n" +
                "                             <Amt>3138669.00</Amt>\n" +
                "                             <CurCode>BYN</CurCode>\n" +
                "                         </CurAmt>\n" +
                "                     </TrnInf>\n" +
                "                     <TrnSrvInf>\n" +
                "                         <SrvTrnNum>6</SrvTrnNum>\n" +
                "                         <RefNum>613818003306</RefNum>\n" +
                "                         <AuthCode>575551</AuthCode>\n" +
                "                         <SrvTraceId>191118</SrvTraceId>\n" +
                "                         <ActionCode>0</ActionCode>\n" +
                "                     </TrnSrvInf>\n" +
                "                     <TrnStatus>\n" +
                "                         <StatusCode>0</StatusCode>\n" +
                "                         <StatusClass>INFO</StatusClass>\n" +
                "                         <StatusText>Одобрено</StatusText>\n" +
                "                     </TrnStatus>\n" +
                "                 </HistTrnRec>\n" +
                "                 <HistTrnRec>\n" +
                "                     <TrnDt>2016-05-04T18:00:37.000+03:00</TrnDt>\n" +
                "                     <TrnMaskPan>9***********0262</TrnMaskPan>\n" +
                "                     <TrnInf>\n" +
                "                         <TrnType>Purchase</TrnType>\n" +
                "                         <TrnCounter>191117</TrnCounter>\n" +
                "                         <Purpose>Проезд в такси</Purpose>\n" +
                "                         <CurAmt>\n" +
                "                             <Amt>1035699.01</Amt>\n" +
                "                             <CurCode>BYN</CurCode>\n" +
                "                         </CurAmt>\n" +
                "                     </TrnInf>\n" +
                "                     <TrnSrvInf>\n" +
                "                         <SrvTrnNum>5</SrvTrnNum>\n" +
                "                         <RefNum>613818003305</RefNum>\n" +
                "                         <AuthCode>551826</AuthCode>\n" +
                "                         <SrvTraceId>191117</SrvTraceId>\n" +
                "                         <ActionCode>116</ActionCode>\n" +
                "                     </TrnSrvInf>\n" +
                "                     <TrnStatus>\n" +
                "                         <StatusCode>116</StatusCode>\n" +
                "                         <StatusClass>ERROR</StatusClass>\n" +
                "                         <StatusText>Отказ, недостаточно средств</StatusText>\n" +
                "                     </TrnStatus>\n" +
                "                 </HistTrnRec>\n" +
                "                 <HistTrnRec>\n" +
                "                     <TrnDt>2016-05-19T17:59:57.000+03:00</TrnDt>\n" +
                "                     <TrnMaskPan>6***********0262</TrnMaskPan>\n" +
                "                     <TrnInf>\n" +
                "                         <TrnType>Purchase</TrnType>\n" +
                "                         <TrnCounter>191116</TrnCounter>\n" +
                "                         <Purpose>Покупка пианино</Purpose>\n" +
                "                         <CurAmt>\n" +
                "                             <Amt>63244246.99</Amt>\n" +
                "                             <CurCode>BYN</CurCode>\n" +
                "                         </CurAmt>\n" +
                "                     </TrnInf>\n" +
                "                     <TrnSrvInf>\n" +
                "                         <SrvTrnNum>4</SrvTrnNum>\n" +
                "                         <RefNum>613817003304</RefNum>\n" +
                "                         <AuthCode>699199</AuthCode>\n" +
                "                         <SrvTraceId>191116</SrvTraceId>\n" +
                "                         <ActionCode>0</ActionCode>\n" +
                "                     </TrnSrvInf>\n" +
                "                     <TrnStatus>\n" +
                "                         <StatusCode>0</StatusCode>\n" +
                "                         <StatusClass>INFO</StatusClass>\n" +
                "                         <StatusText>Одобрено</StatusText>\n" +
                "                     </TrnStatus>\n" +
                "                 </HistTrnRec>\n" +
                "                 <HistTrnRec>\n" +
                "                     <TrnDt>2016-05-21T17:58:21.000+03:00</TrnDt>\n" +
                "                     <TrnMaskPan>4***********1547</TrnMaskPan>\n" +
                "                     <TrnInf>\n" +
                "                         <TrnType>Purchase</TrnType>\n" +
                "                         <TrnCounter>191115</TrnCounter>\n" +
                "                         <Purpose>ggg</Purpose>\n" +
                "                         <CurAmt>\n" +
                "                             <Amt>1235.09</Amt>\n" +
                "                             <CurCode>BYN</CurCode>\n" +
                "                         </CurAmt>\n" +
                "                     </TrnInf>\n" +
                "                     <TrnSrvInf>\n" +
                "                         <SrvTrnNum>3</SrvTrnNum>\n" +
                "                         <RefNum>613817003303</RefNum>\n" +
                "                         <AuthCode>801959</AuthCode>\n" +
                "                         <SrvTraceId>191115</SrvTraceId>\n" +
                "                         <ActionCode>117</ActionCode>\n" +
                "                     </TrnSrvInf>\n" +
                "                     <TrnStatus>\n" +
                "                         <StatusCode>117</StatusCode>\n" +
                "                         <StatusClass>ERROR</StatusClass>\n" +
                "                         <StatusText>Отказ, ошибочный ПИН-код</StatusText>\n" +
                "                     </TrnStatus>\n" +
                "                 </HistTrnRec>\n" +
                "                 <HistTrnRec>\n" +
                "                     <TrnDt>2016-06-30T07:57:48.000+03:00</TrnDt>\n" +
                "                     <TrnMaskPan>4***********1547</TrnMaskPan>\n" +
                "                     <TrnInf>\n" +
                "                         <TrnType>Purchase</TrnType>\n" +
                "                         <TrnCounter>191114</TrnCounter>\n" +
                "                         <Purpose>Thug</Purpose>\n" +
                "                         <CurAmt>\n" +
                "                             <Amt>1234.00</Amt>\n" +
                "                             <CurCode>BYN</CurCode>\n" +
                "                         </CurAmt>\n" +
                "                     </TrnInf>\n" +
                "                     <TrnSrvInf>\n" +
                "                         <SrvTrnNum>2</SrvTrnNum>\n" +
                "                         <RefNum>613817003302</RefNum>\n" +
                "                         <AuthCode>822161</AuthCode>\n" +
                "                         <SrvTraceId>191114</SrvTraceId>\n" +
                "                         <ActionCode>0</ActionCode>\n" +
                "                     </TrnSrvInf>\n" +
                "                     <TrnStatus>\n" +
                "                         <StatusCode>0</StatusCode>\n" +
                "                         <StatusClass>INFO</StatusClass>\n" +
                "                         <StatusText>Одобрено</StatusText>\n" +
                "                     </TrnStatus>\n" +
                "                 </HistTrnRec>\n" +
                "                 <HistTrnRec>\n" +
                "                     <TrnDt>2016-12-17T17:57:23.000+03:00</TrnDt>\n" +
                "                     <TrnMaskPan>4***********1547</TrnMaskPan>\n" +
                "                     <TrnInf>\n" +
                "                         <TrnType>Purchase</TrnType>\n" +
                "                         <TrnCounter>191113</TrnCounter>\n" +
                "                         <Purpose>red</Purpose>\n" +
                "                         <CurAmt>\n" +
                "                             <Amt>1234.00</Amt>\n" +
                "                             <CurCode>BYN</CurCode>\n" +
                "                         </CurAmt>\n" +
                "                     </TrnInf>\n" +
                "                     <TrnSrvInf>\n" +
                "                         <SrvTrnNum>1</SrvTrnNum>\n" +
                "                         <RefNum>613817003301</RefNum>\n" +
                "                         <AuthCode>945151</AuthCode>\n" +
                "                         <SrvTraceId>191113</SrvTraceId>\n" +
                "                         <ActionCode>116</ActionCode>\n" +
                "                     </TrnSrvInf>\n" +
                "                     <TrnStatus>\n" +
                "                         <StatusCode>116</StatusCode>\n" +
                "                         <StatusClass>ERROR</StatusClass>\n" +
                "                         <StatusText>Отказ, недостаточно средств</StatusText>\n" +
                "                     </TrnStatus>\n" +
                "                 </HistTrnRec>\n" +
                "             </HistTrnList>\n" +
                "         </McaHistRs>\n" +
                "     </McaInfRs>\n" +
                " </MCA>").getBytes());
    }

    /**
     * Returns a request-side message (McaTrnRq/McaAuthRq) rather than a response. It contains
     * CardType Chip, two ChipCardData blocks each holding a hex ChipData string and a
     * ChipDataType, and a MsgHeadRq with AppInf, SysInf and TrackInf groups. It also holds
     * MsgReason and a TrnInf block: a Purchase of 1200 BYN with TrnCounter 2. ClientPhone is
     * present but empty, so conversion has to accept an element with no text. The RqId literal is
     * the same one that appears in getAuthRs's MsgHeadRs, which lets the two messages be matched
     * as a request and its reply.
     */
    public static MCA getAuthRq() {
        return SocketManager.toMCA(("<MCA>\n" +
                "    <McaTrnRq>\n" +
                "       <McaAuthRq>\n" +
                "          <CardType>Chip</CardType>\n" +
                "          <ChipCardData>\n" +
                "             <ChipData>008744C3DE6A366DCABE4F0D06EFC1752E759F3015CECB610BA3E619A82285DB4A7314F6C18E456D6BEED94B26B7FAFC9D54BEC978773FDFA068003723B20F6911811ECF2D4C046C654CCA181EC7CDBD37209B0DDCCB8C85FC2344547606116D21F6D79DFB4E7CE3883EDE2E78AF7D15D189D195EED8942814D2C208C2931E39CBBCDC75B7225E7C84B0</ChipData>\n" +
                "             <ChipDataType>3Des</ChipDataType>\n" +
                "          </ChipCardData>\n" +
                "          <ChipCardData>\n" +
                "             <ChipData>007A91E1E86DF14BA66C5FFDEC8E1044B9DA710FF968F0B75C5D6DA3202D197AEFC353FDAC52B249CED11FDC0611412034A124455EEDD54156B10D17B889203F4D13DDF267E0942EE9B27D7B0B389499523CBCAABA0E4CEDB4C74BB005EF436FB3B0F245B163D708E56868B1C65A55312FC0F53C995001B236EE09A5B403F7B89880</ChipData>\n" +
                "             <ChipDataType>3Des</ChipDataType>\n" +
                "          </ChipCardData>\n" +
                "          <MsgHeadRq>\n" +
                "             <AppInf>\n" +
                "                <Name>newGOK</Name>\n" +
                "                <Org>Demo Vendor</Org>\n" +
                "                <Ver>2.2.2.10</Ver>\n" +
                "             </AppInf>\n" +
                "             <ClientDt>2016-09-21T18:07:22</ClientDt>\n" +
                "             <RqId>69157f05-46ed-4b2d-aac7-9b577e0f201c</RqId>\n" +
                "             <SysInf>\n" +
                "                <OSName>ANDROID</OSName>\n" +
                "                <OSVer>5.0.2</OSVer>\n" +
                "                <PhoneFirmware>LRX22G RELEASE-KEYS M7 APQ8064</PhoneFirmware>\n" +
                "                <PhoneIMEI>350000000000001</PhoneIMEI>\n" +
                "                <PhoneModel>HTC One</PhoneModel>\n" +
                "             </SysInf>\n" +
                "             <TrackInf>\n" +
                "                <PhoneNum>375000000003</PhoneNum>\n" +
                "                <SourceId>SGG06558</SourceId>\n" +
                "             </TrackInf>\n" +
                "          </MsgHeadRq>\n" +
                "          <MsgReason>Original</MsgReason>\n" +
                "          <TrnInf>\n" +
                "             <ClientPhone></ClientPhone>\n" +
                "             <CurAmt>\n" +
                "                <Amt>1200</Amt>\n" +
                "                <CurCode>BYN</CurCode>\n" +
                "             </CurAmt>\n" +
                "             <Purpose>test pay</Purpose>\n" +
                "             <TrnCounter>2</TrnCounter>\n" +
                "             <TrnType>Purchase</TrnType>\n" +
                "          </TrnInf>\n" +
                "       </McaAuthRq>\n" +
                "    </McaTrnRq>\n" +
                " </MCA>").getBytes());
    }

    /**
     * Returns an authorisation response (McaTrnRs/McaAuthRs) whose header Status has code 0 and
     * class INFO. Its StatusText is built from several pieces joined with \n, so the text spans
     * multiple lines. ActionData is an empty self-closing element. After the header come
     * ConfirmType None, SrvTrnId, a TrnSrvInf group with ActionCode 0, and CardOpenData. Unlike
     * the TrnMaskPan values in the history methods, its CardMaskNumber is eight plain digits with
     * no asterisks. PINType closes the message.
     */
    public static MCA getAuthRs() {
        return SocketManager.toMCA(("<MCA>\n" +
                "     <McaTrnRs>\n" +
                "         <McaAuthRs>\n" +
                "             <MsgHeadRs>\n" +
                "                 <RqId>69157f05-46ed-4b2d-aac7-9b577e0f201c</RqId>\n" +
                "                 <ServerDt>2016-09-21T18:07:39.762+03:00</ServerDt>\n" +
                "                 <Status>\n" +
                "                     <StatusCode>0</StatusCode>\n" +
                "                     <StatusClass>INFO</StatusClass>\n" +
                "                     <StatusText>Одобрено,\n" +
                        "я добавил много текста,\n" +
                        "чтобы проверить,\n" +
                        "как будет скроллироваться чек\n" +
                        "при больших объёмах информации.\n" +
                        "И ещё немного текста в догонку</StatusText>\n" +
                "                 </Status>\n" +
                "                 <ActionData/>\n" +
                "                 <TrackInf>\n" +
                "                     <SourceId>SGG06558</SourceId>\n" +
                "                     <PhoneNum>375000000003</PhoneNum>\n" +
                "                 </TrackInf>\n" +
                "             </MsgHeadRs>\n" +
                "             <ConfirmType>None</ConfirmType>\n" +
                "             <SrvTrnId>198207</SrvTrnId>\n" +
                "             <TrnSrvInf>\n" +
                "                 <SrvTrnNum>4</SrvTrnNum>\n" +
                "                 <RefNum>626518003548</RefNum>\n" +
                "                 <AuthCode>249573</AuthCode>\n" +
                "                 <SrvTraceId>191273</SrvTraceId>\n" +
                "                 <ActionCode>0</ActionCode>\n" +
                "             </TrnSrvInf>\n" +
                "             <CardOpenData>\n" +
                "                 <CardMaskNumber>95481547</CardMaskNumber>\n" +
                "             </CardOpenData>\n" +
                "             <PINType>PinOnline</PINType>\n" +
                "         </McaAuthRs>\n" +
                "     </McaTrnRs>\n" +
                " </MCA>").getBytes());
    }

    /**
     * Only this literal opens with an XML declaration naming UTF-8. getBytes() still encodes with
     * the platform default charset, so the Cyrillic values, such as seller names and currency
     * names, arrive intact only when that charset matches what toMCA reads. The document is a full
     * configuration response: CfgParamList name/value pairs, two HostAddr entries, EMVConfigData
     * made of hex items, CardRangeData and CurrencyData. The getter chain keeps only
     * CardRangeData, which here holds a CardRangeCheck value and five CardRangeItem entries. Each
     * item has a six-digit RangeNumber and TranFlags of SCF, or SCFV for the last one. Each link
     * in the chain must return non-null, or the call throws NullPointerException.
     */
    public static CardRangeData getCardRangeData() {
        return SocketManager.toMCA(("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
                "<MCA>\n" +
                "    <McaSvcRs>\n" +
                "        <McaConfigRs>\n" +
                "            <MsgHeadRs>\n" +
                "                <RqId>0f82a39f-af36-4ce5-ac8d-181481c8d1fd</RqId>\n" +
                "                <ServerDt>2017-04-05T17:38:56.812+03:00</ServerDt>\n" +
                "                <Status>\n" +
                "                    <StatusCode>0</StatusCode>\n" +
                "                    <StatusClass>Info</StatusClass>\n" +
                "                </Status>\n" +
                "                <ActionData/>\n" +
                "                <TrackInf>\n" +
                "                    <SourceId>SGG02946</SourceId>\n" +
                "                    <PhoneNum>375000000003</PhoneNum>\n" +
                "                </TrackInf>\n" +
                "            </MsgHeadRs>\n" +
                "            <CfgParamList>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>SELLER_NAME</Param>\n" +
                "                    <Value>ООО Тест-ГОК</Value>\n" +
                "                </CfgParamRec>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>SELLER_INFO</Param>\n" +
                "                    <Value>Общество с ограниченной ответственностью  Тест-ГандлярОК</Value>\n" +
                "                </CfgParamRec>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>MIN_TRN_AMOUNT</Param>\n" +
                "                    <Value>10</Value>\n" +
                "                </CfgParamRec>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>MAX_TRN_AMOUNT</Param>\n" +
                "                    <Value>100000</Value>\n" +
                "                </CfgParamRec>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>DAY_TRN_LIMIT</Param>\n" +
                "                    <Value>1000</Value>\n" +
                "                </CfgParamRec>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>DAY_AMT_LIMIT</Param>\n" +
                "                    <Value>1000000</Value>\n" +
                "                </CfgParamRec>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>START_HOURS</Param>\n" +
                "                    <Value>0800</Value>\n" +
                "                </CfgParamRec>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>STOP_HOURS</Param>\n" +
                "                    <Value>2000</Value>\n" +
                "                </CfgParamRec>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>HOST</Param>\n" +
                "                    <Value>203.0.113.6</Value>\n" +
                "                </CfgParamRec>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>PORT</Param>\n" +
                "                    <Value>8508</Value>\n" +
                "                </CfgParamRec>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>RETURN_ENABLED</Param>\n" +
                "                    <Value>1</Value>\n" +
                "                </CfgParamRec>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>ALLOW_NO_SMS</Param>\n" +
                "                    <Value>1</Value>\n" +
                "                </CfgParamRec>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>ALLOW_NO_PHONE</Param>\n" +
                "                    <Value>1</Value>\n" +
                "                </CfgParamRec>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>EMAIL_ENABLED</Param>\n" +
                "                    <Value>0</Value>\n" +
                "                </CfgParamRec>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>DEVICE_PERMISSIONS</Param>\n" +
                "                    <Value>PS\u0421</Value>\n" +
                "                </CfgParamRec>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>DEVICE_TYPE</Param>\n" +
                "                    <Value>spm2</Value>\n" +
                "                </CfgParamRec>\n" +
                "                <CfgParamRec>\n" +
                "                    <Param>SERIAL_NUMBER</Param>\n" +
                "                    <Value>50702666</Value>\n" +
                "                </CfgParamRec>\n" +
                "            </CfgParamList>\n" +
                "            <HostAddr>\n" +
                "                <HostName>203.0.113.6</HostName>\n" +
                "                <HostPort>8508</HostPort>\n" +
                "            </HostAddr>\n" +
                "            <HostAddr>\n" +
                "                <HostName>203.0.113.114</HostName>\n" +
                "                <HostPort>8508</HostPort>\n" +
                "            </HostAddr>\n" +
                "            <EMVConfigData>\n" +
                "                <EMVAidConfigList>\n" +
                "                    <EMVCommonItem>9F3501219F330360F0009F4005E080F0F0015F2A0209335F3601029F1A0201129F150253119F660437204000</EMVCommonItem>\n" +
                "                    <EMVAidConfigItem>9F0607A00000000430609F09020002DF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050000000000DF0505B050BC8000DF0305B050BC8000</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F0608A0000000031010019F0902008CDF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050010000000DF0505DC4004F800DF0305DC4000A800</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F0607A00000000380109F0902008CDF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050010000000DF0505DC4004F800DF0305DC4000A800</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F0607A00000000310109F0902008CDF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050010000000DF0505DC4004F800DF0305DC4000A800</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F060BA0000000043060D05611119F09020002DF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050000000000DF0505B050BC8000DF0305B050BC8000</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F0608A0000000031010059F0902008CDF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050010000000DF0505DC4004F800DF0305DC4000A800</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F060BA0000000043060D05622229F09020002DF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050000000000DF0505B050BC8000DF0305B050BC8000</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F0607A00000000330109F0902008CDF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050010000000DF0505DC4004F800DF0305DC4000A800</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F0608A0000000031010099F0902008CDF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050010000000DF0505DC4004F800DF0305DC4000A800</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F0608A0000000031010089F0902008CDF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050010000000DF0505DC4004F800DF0305DC4000A800</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F0607A00000000320109F0902008CDF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050010000000DF0505DC4004F800DF0305DC4000A800</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F0608A0000000041010029F09020002DF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050000000000DF0505B050BC8000DF0305B050BC8000</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F0608A0000000031010049F0902008CDF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050010000000DF0505DC4004F800DF0305DC4000A800</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F0608A0000000041010019F09020002DF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050000000000DF0505B050BC8000DF0305B050BC8000</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F0607A00000000460009F09020002DF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050000000000DF0505B050BC8000DF0305B050BC8000</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F0608A0000000031010029F0902008CDF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050010000000DF0505DC4004F800DF0305DC4000A800</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F0608A0000000031010039F0902008CDF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050010000000DF0505DC4004F800DF0305DC4000A800</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F0607A00000000410109F09020002DF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050000000000DF0505B050BC8000DF0305B050BC8000</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F060BA0000000041010D05611119F09020002DF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050000000000DF0505B050BC8000DF0305B050BC8000</EMVAidConfigItem>\n" +
                "                    <EMVAidConfigItem>9F060BA0000000041010D05622229F09020002DF110100DF1201009F49039F37049F1B0400000001DF070400000001DF080101DF090101DF04050000000000DF0505B050BC8000DF0305B050BC8000</EMVAidConfigItem>\n" +
                "                </EMVAidConfigList>\n" +
                "                <EMVCapkConfigList>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000003DF220107DF230103DF240420171231DF318190A89F25A56FA6DA258C8CA8B40427D927B4A1EB4D7EA326BBB12F97DED70AE5E4480FC9C5E8A972177110A1CC318D06D2F8F5C4844AC5FA79A4DC470BB11ED635699C17081B90F1B984F12E92C1C529276D8AF8EC7F28492097D8CD5BECEA16FE4088F6CFAB4A1B42328A1B996F9278B0B7E3311CA5EF856C2F888474B83612A82E4E00D0CD4069A6783140433D50725FDF3214B4BC56CC4E88324932CBC643D6898F6FE593B172</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000004DF2201F1DF230103DF240420181231DF3181B0A0DCF4BDE19C3546B4B6F0414D174DDE294AABBB828C5A834D73AAE27C99B0B053A90278007239B6459FF0BBCD7B4B9C6C50AC02CE91368DA1BD21AAEADBC65347337D89B68F5C99A09D05BE02DD1F8C5BA20E2F13FB2A27C41D3F85CAD5CF6668E75851EC66EDBF98851FD4E42C44C1D59F5984703B27D5B9F21B8FA0D93279FBBF69E090642909C9EA27F898959541AA6757F5F624104F6E1D3A9532F2A6E51515AEAD1B43B3D7835088A2FAFA7BE7DF3214D8E68DA167AB5A85D8C3D55ECB9B0517A1A5B4BB</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000004DF220104DF230103DF240420181231DF318190A6DA428387A502D7DDFB7A74D3F412BE762627197B25435B7A81716A700157DDD06F7CC99D6CA28C2470527E2C03616B9C59217357C2674F583B3BA5C7DCF2838692D023E3562420B4615C439CA97C44DC9A249CFCE7B3BFB22F68228C3AF13329AA4A613CF8DD853502373D62E49AB256D2BC17120E54AEDCED6D96A4287ACC5C04677D4A5A320DB8BEE2F775E5FEC5DF3214381A035DA58B482EE2AF75F4C3F2CA469BA4AA6C</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000003DF220195DF230103DF240420181231DF318190BE9E1FA5E9A803852999C4AB432DB28600DCD9DAB76DFAAA47355A0FE37B1508AC6BF38860D3C6C2E5B12A3CAAF2A7005A7241EBAA7771112C74CF9A0634652FBCA0E5980C54A64761EA101A114E0F0B5572ADD57D010B7C9C887E104CA4EE1272DA66D997B9A90B5A6D624AB6C57E73C8F919000EB5F684898EF8C3DBEFB330C62660BED88EA78E909AFF05F6DA627BDF3214EE1511CEC71020A9B90443B37B1D5F6E703030F6</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000003DF220188DF230103DF240420160630DF318190BFAEA0F659C8955A71EE525B7F9C9AEEDB1637A4050E46CA452EEEA52B01FFF3AEFAB46F477A261D74D09A8BF73E8FD6028B98137904B93F8B8259585A9E64B2EE0EE7F13798564A8F6800FFB99BC15EB48D9061E4EEC5F12A1598B1F30EF9398D09118EFF08A8942B94831A85B34C3F42BCDCCE3F336606A415DCFF5B9D1CFF37D1BE15D59D3C352E5726DA819F0CDBDF321488EAFE8EFE293D04A88CDBB693A16DF6A6FEC1D5</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000003DF220199DF230103DF240420181231DF318180AB79FCC9520896967E776E64444E5DCDD6E13611874F3985722520425295EEA4BD0C2781DE7F31CD3D041F565F747306EED62954B17EDABA3A6C5B85A1DE1BEB9A34141AF38FCF8279C9DEA0D5A6710D08DB4124F041945587E20359BAB47B7575AD94262D4B25F264AF33DEDCF28E09615E937DE32EDC03C54445FE7E382777DF32144ABFFD6B1C51212D05552E431C5B17007D2F5E6D</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000004DF2201FEDF230103DF240420181231DF318180A653EAC1C0F786C8724F737F172997D63D1C3251C44402049B865BAE877D0F398CBFBE8A6035E24AFA086BEFDE9351E54B95708EE672F0968BCD50DCE40F783322B2ABA04EF137EF18ABF03C7DBC5813AEAEF3AA7797BA15DF7D5BA1CBAF7FD520B5A482D8D3FEE105077871113E23A49AF3926554A70FE10ED728CF793B62A1DF32149A295B05FB390EF7923F57618A9FDA2941FC34E0</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000004DF220106DF230103DF240420181231DF3181F8CB26FC830B43785B2BCE37C81ED334622F9622F4C89AAE641046B2353433883F307FB7C974162DA72F7A4EC75D9D657336865B8D3023D3D645667625C9A07A6B7A137CF0C64198AE38FC238006FB2603F41F4F3BB9DA1347270F2F5D8C606E420958C5F7D50A71DE30142F70DE468889B5E3A08695B938A50FC980393A9CBCE44AD2D64F630BB33AD3F5F5FD495D31F37818C1D94071342E07F1BEC2194F6035BA5DED3936500EB82DFDA6E8AFB655B1EF3D0D7EBF86B66DD9F29F6B1D324FE8B26CE38AB2013DD13F611E7A594D675C4432350EA244CC34F3873CBA06592987A1D7E852ADC22EF5A2EE28132031E48F74037E3B34AB747FDF3214F910A1504D5FFB793D94F3B500765E1ABCAD72D9</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000003DF220194DF230103DF240420181231DF3181F8ACD2B12302EE644F3F835ABD1FC7A6F62CCE48FFEC622AA8EF062BEF6FB8BA8BC68BBF6AB5870EED579BC3973E121303D34841A796D6DCBC41DBF9E52C4609795C0CCF7EE86FA1D5CB041071ED2C51D2202F63F1156C58A92D38BC60BDF424E1776E2BC9648078A03B36FB554375FC53D57C73F5160EA59F3AFC5398EC7B67758D65C9BFF7828B6B82D4BE124A416AB7301914311EA462C19F771F31B3B57336000DFF732D3B83DE07052D730354D297BEC72871DCCF0E193F171ABA27EE464C6A97690943D59BDABB2A27EB71CEEBDAFA1176046478FD62FEC452D5CA393296530AA3F41927ADFE434A2DF2AE3054F8840657A26E0FC617DF3214C4A3C43CCF87327D136B804160E47D43B60E6E0F</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000004DF220105DF230103DF240420181231DF3181B0B8048ABC30C90D976336543E3FD7091C8FE4800DF820ED55E7E94813ED00555B573FECA3D84AF6131A651D66CFF4284FB13B635EDD0EE40176D8BF04B7FD1C7BACF9AC7327DFAA8AA72D10DB3B8E70B2DDD811CB4196525EA386ACC33C0D9D4575916469C4E4F53E8E1C912CC618CB22DDE7C3568E90022E6BBA770202E4522A2DD623D180E215BD1D1507FE3DC90CA310D27B3EFCCD8F83DE3052CAD1E48938C68D095AAC91B5F37E28BB49EC7ED597DF3214EBFA0D5D06D8CE702DA3EAE890701D45E274C845</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000004DF2201FADF230103DF240420181231DF318190A90FCD55AA2D5D9963E35ED0F440177699832F49C6BAB15CDAE5794BE93F934D4462D5D12762E48C38BA83D8445DEAA74195A301A102B2F114EADA0D180EE5E7A5C73E0C4E11F67A43DDAB5D55683B1474CC0627F44B8D3088A492FFAADAD4F42422D0E7013536C3C49AD3D0FAE96459B0F6B1B6056538A3D6D44640F94467B108867DEC40FAAECD740C00E2B7A8852DDF32145BED4068D96EA16D2D77E03D6036FC7A160EA99C</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000004DF2201F8DF230103DF240420181231DF318180A1F5E1C9BD8650BD43AB6EE56B891EF7459C0A24FA84F9127D1A6C79D4930F6DB1852E2510F18B61CD354DB83A356BD190B88AB8DF04284D02A4204A7B6CB7C5551977A9B36379CA3DE1A08E69F301C95CC1C20506959275F41723DD5D2925290579E5A95B0DF6323FC8E9273D6F849198C4996209166D9BFC973C361CC826E1DF3214F06ECC6D2AAEBF259B7E755A38D9A9B24E2FF3DD</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000003DF220108DF230103DF240420201231DF3181B0D9FD6ED75D51D0E30664BD157023EAA1FFA871E4DA65672B863D255E81E137A51DE4F72BCC9E44ACE12127F87E263D3AF9DD9CF35CA4A7B01E907000BA85D24954C2FCA3074825DDD4C0C8F186CB020F683E02F2DEAD3969133F06F7845166ACEB57CA0FC2603445469811D293BFEFBAFAB57631B3DD91E796BF850A25012F1AE38F05AA5C4D6D03B1DC2E568612785938BBC9B3CD3A910C1DA55A5A9218ACE0F7A21287752682F15832A678D6E1ED0BDF321420D213126955DE205ADC2FD2822BD22DE21CF9A8</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000004DF220188DF230103DF240420160630DF318190BFAEA0F659C8955A71EE525B7F9C9AEEDB1637A4050E46CA452EEEA52B01FFF3AEFAB46F477A261D74D09A8BF73E8FD6028B98137904B93F8B8259585A9E64B2EE0EE7F13798564A8F6800FFB99BC15EB48D9061E4EEC5F12A1598B1F30EF9398D09118EFF08A8942B94831A85B34C3F42BCDCCE3F336606A415DCFF5B9D1CFF37D1BE15D59D3C352E5726DA819F0CDBDF321421DFB708AE7B30B54B049B5ECE06F3556C51B956</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000004DF2201F3DF230103DF240420181231DF31819098F0C770F23864C2E766DF02D1E833DFF4FFE92D696E1642F0A88C5694C6479D16DB1537BFE29E4FDC6E6E8AFD1B0EB7EA0124723C333179BF19E93F10658B2F776E829E87DAEDA9C94A8B3382199A350C077977C97AFF08FD11310AC950A72C3CA5002EF513FCCC286E646E3C5387535D509514B3B326E1234F9CB48C36DDD44B416D23654034A66F403BA511C5EFA3DF3214A69AC7603DAF566E972DEDC2CB433E07E8B01A9A</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000004DF2201EFDF230103DF240420181231DF3181F8A191CB87473F29349B5D60A88B3EAEE0973AA6F1A082F358D849FDDFF9C091F899EDA9792CAF09EF28F5D22404B88A2293EEBBC1949C43BEA4D60CFD879A1539544E09E0F09F60F065B2BF2A13ECC705F3D468B9D33AE77AD9D3F19CA40F23DCF5EB7C04DC8F69EBA565B1EBCB4686CD274785530FF6F6E9EE43AA43FDB02CE00DAEC15C7B8FD6A9B394BABA419D3F6DC85E16569BE8E76989688EFEA2DF22FF7D35C043338DEAA982A02B866DE5328519EBBCD6F03CDD686673847F84DB651AB86C28CF1462562C577B853564A290C8556D818531268D25CC98A4CC6A0BDFFFDA2DCCA3A94C998559E307FDDF915006D9A987B07DDAEB3BDF321421766EBB0EE122AFB65D7845B73DB46BAB65427A</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000003DF220109DF230103DF240420201231DF3181F89D912248DE0A4E39C1A7DDE3F6D2588992C1A4095AFBD1824D1BA74847F2BC4926D2EFD904B4B54954CD189A54C5D1179654F8F9B0D2AB5F0357EB642FEDA95D3912C6576945FAB897E7062CAA44A4AA06B8FE6E3DBA18AF6AE3738E30429EE9BE03427C9D64F695FA8CAB4BFE376853EA34AD1D76BFCAD15908C077FFE6DC5521ECEF5D278A96E26F57359FFAEDA19434B937F1AD999DC5C41EB11935B44C18100E857F431A4A5A6BB65114F174C2D7B59FDF237D6BB1DD0916E644D709DED56481477C75D95CDD68254615F7740EC07F330AC5D67BCD75BF23D28A140826C026DBDE971A37CD3EF9B8DF644AC385010501EFC6509D7A41DF32141FF80A40173F52D7D27E0F26A146A1C8CCB29046</EMVCapkConfigItem>\n" +
                "                    <EMVCapkConfigItem>DF2105A000000003DF220192DF230103DF240420181231DF3181B0996AF56F569187D09293C14810450ED8EE3357397B18A2458EFAA92DA3B6DF6514EC060195318FD43BE9B8F0CC669E3F844057CBDDF8BDA191BB64473BC8DC9A730DB8F6B4EDE3924186FFD9B8C7735789C23A36BA0B8AF65372EB57EA5D89E7D14E9C7B6B557460F10885DA16AC923F15AF3758F0F03EBD3C5C2C949CBA306DB44E6A2C076C5F67E281D7EF56785DC4D75945E491F01918800A9E2DC66F60080566CE0DAF8D17EAD46AD8E30A247C9FDF3214429C954A3859CEF91295F663C963E582ED6EB253</EMVCapkConfigItem>\n" +
                "                </EMVCapkConfigList>\n" +
                "                <EMVConfigCheck>\n" +
                "                    <EMVAidCheck>2017040515:16:07</EMVAidCheck>\n" +
                "                    <EMVCapkCheck>2017040515:16:07</EMVCapkCheck>\n" +
                "                </EMVConfigCheck>\n" +
                "            </EMVConfigData>\n" +
                "            <CardRangeData>\n" +
                "                <CardRangeCheck>20161101</CardRangeCheck>\n" +
                "                <CardRangeList>\n" +
                "                    <CardRangeItem>\n" +
                "                        <RangeName>VTB_445454</RangeName>\n" +
                "                        <RangeNumber>445454</RangeNumber>\n" +
                "                        <TranFlags>SCF</TranFlags>\n" +
                "                    </CardRangeItem>\n" +
                "                    <CardRangeItem>\n" +
                "                        <RangeName>VTB_445453</RangeName>\n" +
                "                        <RangeNumber>445453</RangeNumber>\n" +
                "                        <TranFlags>SCF</TranFlags>\n" +
                "                    </CardRangeItem>\n" +
                "                    <CardRangeItem>\n" +
                "                        <RangeName>VTB_445452</RangeName>\n" +
                "                        <RangeNumber>445452</RangeNumber>\n" +
                "                        <TranFlags>SCF</TranFlags>\n" +
                "                    </CardRangeItem>\n" +
                "                    <CardRangeItem>\n" +
                "                        <RangeName>VTB_445451</RangeName>\n" +
                "                        <RangeNumber>445451</RangeNumber>\n" +
                "                        <TranFlags>SCF</TranFlags>\n" +
                "                    </CardRangeItem>\n" +
                "                    <CardRangeItem>\n" +
                "                        <RangeName>VTB_471346</RangeName>\n" +
                "                        <RangeNumber>471346</RangeNumber>\n" +
                "                        <TranFlags>SCFV</TranFlags>\n" +
                "                    </CardRangeItem>\n" +
                "                </CardRangeList>\n" +
                "            </CardRangeData>\n" +
                "            <CurrencyData>\n" +
                "                <CurrencyListCheck>20160901</CurrencyListCheck>\n" +
                "                <CurrencyList>\n" +
                "                    <CurrencyBaseId>933</CurrencyBaseId>\n" +
                "                    <CurrencyItem>\n" +
                "                        <CurrencyId>840</CurrencyId>\n" +
                "                        <CurrencyCode>USD</CurrencyCode>\n" +
                "                        <CurrencyExponent>2</CurrencyExponent>\n" +
                "                        <CurrencyName>Доллар США</CurrencyName>\n" +
                "                    </CurrencyItem>\n" +
                "                    <CurrencyItem>\n" +
                "                        <CurrencyId>933</CurrencyId>\n" +
                "                        <CurrencyCode>BYN</CurrencyCode>\n" +
                "                        <CurrencyExponent>2</CurrencyExponent>\n" +
                "                        <CurrencyName>Белорусский рубль (BYN)</CurrencyName>\n" +
                "                    </CurrencyItem>\n" +
                "                </CurrencyList>\n" +
                "            </CurrencyData>\n" +
                "        </McaConfigRs>\n" +
                "    </McaSvcRs>\n" +
                "</MCA>\n").getBytes()).getMcaSvcRs().getMcaConfigRs().getCardRangeData();
    }
}
