/*
 * Builds and shows a support screen made of a header, a bottom bar, a scrolling list of FAQ
 * entries and two contact fields. The AssetReader flags, read during onCreate, choose which
 * website appears in the first answer and which optional questions are included. Some answers are
 * SpannableStrings whose link spans sit at fixed character offsets, so their text and offsets must
 * change together. Tapping a contact field goes through ContactClickListener to dialPhone or
 * sendEmail, which hand off to another app through an Intent.
 */
package app.squadron.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.database.AssetReader
import app.squadron.handlers.EmailLinkSpan
import app.squadron.handlers.PhoneLinkSpan
import app.squadron.handlers.WebsiteLinkSpan
import app.squadron.ui.adapters.FaqAdapter
import app.ui.onboarding.items.FaqQuestion
import app.obrodex.format.StringFormatter
import app.squadron.isuzu.R

class SupportScreen : AppCompatActivity() {

    /**
     * The adapter is created with the activity and stays empty until the end of onCreate assigns
     * the filtered question list to it.
     */
    private val itemAdapter = FaqAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)


        // The header and bottom bar are added into placeholder FrameLayouts from activity_support,
        // so setContentView must run first or findViewById returns null.
        val headerView = BlockHeader(this)
        findViewById<FrameLayout>(R.id.appbar_container).addView(headerView)
        headerView.setHeaderText(getString(R.string.more_support))
        headerView.setBackButton(false)

        val bottomView = BlockBottom(this, 3)
        findViewById<FrameLayout>(R.id.bottom_nav_container).addView(bottomView)

        // The layout manager and the adapter are both attached before any items exist, and the
        // list fills once the adapter receives its data.
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(
            this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = itemAdapter


        // siteIndex is one more than the length of siteUrl in each branch (27 for a 26-character
        // address, 21 for 20, 24 for 23), because the link span below also covers the line break
        // in front of the address.
        var siteUrl: String
        var siteIndex: Int

        // The portal check comes first, so if both the portal and brand flags are true the portal
        // address wins.
        if (AssetReader.usesPortalSite(this)) {
            siteUrl = "https://portal-one.example"
            siteIndex = 27
        } else if (AssetReader.usesBrandSite(this)) {
            siteUrl = "https://info.example"
            siteIndex = 21
        } else {
            siteUrl = "https://service.example"
            siteIndex = 24
        }


        // This is a CharSequence rather than a String so that it can hold either plain text or the
        // spanned text built in the else branch.
        val answerContactSite: CharSequence

        // The app-only wording names no website, so this branch needs no link span.
        if (AssetReader.usesAppOnlyCheck(this)){
            answerContactSite = "Вы можете проверить доступность телематических функций следующим способом:\n" +
                    "В мобильном приложении\n" +
                    "На главном экране нажмите «Добавить автомобиль», после чего укажите VIN.\n" +
                    "Вы увидите сообщение о наличии функций в автомобиле.\n" +
                    "Если на автомобиле доступны телематические функции, вам будет предложено подключение автомобиля к учётной записи.\n " +
                    "\n" +
                    "Внимание! Для подключения необходимо находиться внутри автомобиля, а также являться его собственником."
        } else{
            // The text appended before siteUrl is 84 characters in all: a 71-character sentence,
            // two line breaks and the 11-character numbered line that follows. The span offset
            // below depends on that count, so rewording this prefix means changing 84 as well.
            val builder = StringBuilder()
            builder.append("Вы можете проверить доступность телематических функций двумя способами:\n" +
                    "\n" +
                    "1. На сайте\n")
            builder.append(siteUrl)
            builder.append('\n')
            builder.append("укажите VIN в поле проверки и система сообщит о наличии функций.\n")
            builder.append("\n")
            // This appends four more pieces to the same builder, so their order decides the final
            // order of the answer text.
            StringFormatter.appendFourStrings(
                builder,
                "2. В мобильном приложении\n",
                "На главном экране нажмите «Добавить автомобиль», после чего укажите VIN.\n",
                "Вы увидите сообщение о наличии функций в автомобиле.\n",
                "\n"
            )
            // answerText is what gets wrapped for spanning, so the offsets below are measured
            // against it.
            val answerText = StringFormatter.appendTwoStrings(
                builder,
                "Если на автомобиле доступны телематические функции, вам будет предложено подключение автомобиля к учётной записи.\n",
                "Внимание! Для подключения необходимо находиться внутри автомобиля, а также являться его собственником."
            )

            val spanAnswerContactSite = SpannableString(answerText)

            // Makes the site address, together with the line break before it, clickable
            spanAnswerContactSite.setSpan(
                WebsiteLinkSpan(this, siteUrl, siteIndex),
                84, 84 + siteIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            answerContactSite = spanAnswerContactSite
        }





        // The phone and email spans are applied by hard-coded offsets into this literal, so adding
        // or removing characters before the contact lines shifts what becomes clickable.
        val answerCarRegistered = SpannableString("Это означает, что данный автомобиль уже был подключен другому пользователю.\n" +
                "Если вы являетесь собственником, необходимо связаться со службой поддержки:\n" +
                "Телефон: +7 000 000 00 00\n" +
                "E-mail: support@abc.example")

        // A single instance of each span is attached to two different SpannableStrings below.
        val phoneSpan = PhoneLinkSpan(this)
        val emailSpan = EmailLinkSpan(this)

        // The phone span is 17 characters wide, while the phone string is 16. The email span is 19
        // characters wide, the same length as the address.
        answerCarRegistered.setSpan(phoneSpan, 160, 177,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        answerCarRegistered.setSpan(emailSpan, 186, 205,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


        // This text is longer than answerCarRegistered, so its contact spans start at larger
        // offsets, but they keep the same widths of 17 and 19.
        val answerCarOffline = SpannableString(
            "Есть несколько вариантов возникновения данной проблемы:\n" +
                "\n" +
                "1. Автомобиль либо мобильный телефон находится вне зоны действия сотовой связи (отсутствует интернет подключение).\n" +
                "2. Телематический блок отключен.\n" +
                "Для решения данного вопроса необходимо обратиться в службу поддержки:\n" +
                "Телефон: +7 000 000 00 00\n" +
                "E-mail: support@abc.example")


        answerCarOffline.setSpan(phoneSpan, 283, 300,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        answerCarOffline.setSpan(emailSpan, 309, 328,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


        // The list holds nullable entries so that the conditional questions can drop out. Seven
        // questions are always present, and at most one of the two conditional ones appears,
        // because their conditions need opposite values of usesAppOnlyCheck.
        val items = listOf(
            FaqQuestion(
                "Как узнать, доступны ли функции телематики на моем автомобиле?",
                answerContactSite
            ),
            FaqQuestion(
                "При подключении выводится сообщение «Авто не найдено»",
                StringFormatter.newBuilder("Не на всех автомобилях сошедших с конвейера доступны телематические функции. Вы можете уточнить эту информацию у менеджера салона продаж.")
                    .append(
                        if (AssetReader.usesAppOnlyCheck(this)) {
                            "\nАвтомобили Вега комплектуются данной функцией начиная с 25 ноября 2020 года."
                        } else if (AssetReader.usesBrandSite(this) || AssetReader.usesPortalSite(this)) {
                            ""
                        } else {
                            "\nАвтомобили Орион комплектуются данной функцией начиная с 15 июля 2020 года."
                        }).toString(),
            ),
            FaqQuestion(
                "Автомобиль уже зарегистрирован",
                answerCarRegistered
                ),
            FaqQuestion(
                "Как подключить автомобиль?",
                "Для подключения автомобиля, необходимо совершить несколько действий:\n" +
                        "\n" +
                        "1. В разделе управление нажмите «Добавить автомобиль».\n" +
                        "2. Укажите VIN автомобиля. Если на автомобиле доступны телематические функции, вам будет предложено продолжить подключение.\n" +
                        "Внимание! Для подключения необходимо находиться внутри автомобиля, а также являться его собственником.\n" +
                        "3. Необходимо последовательно пройти несколько шагов указанных на экране мобильного приложения.\n" +
                        "4. После завершения всех действий, укажите контактные данные, номер водительского удостоверения и номер СТС.\n" +
                        "5. Автомобиль подключен. Теперь вы можете воспользоваться телематическими функциями."
            ),
            FaqQuestion(
                "Машина оффлайн",
                answerCarOffline
            ),
            if (AssetReader.usesAppOnlyCheck(this)) {
                FaqQuestion(
                    "Не работает запуск двигателя",
                    "Для активации функционала «запуск двигателя», необходимо дополнительно установить обходчик иммобилайзера.\n" +
                            "О данной функции следует уточнить у менеджера салона в котором приобретался автомобиль."
                )
            } else {
                null
            },
            if (!AssetReader.usesAppOnlyCheck(this) && !AssetReader.usesPortalSite(this) && !AssetReader.usesBrandSite(this)) {
                // This question appears only when none of the three asset flags is set, which is
                // the same case that selects the third site address above.
                FaqQuestion(
                    "Не работает предпусковой отопитель",
                    "Предпусковой отопитель может не запускаться по нескольким причинам:\n" +
                            "\n" +
                            "1. Температура воздуха либо двигателя недостаточно низкая, чтобы осуществлять запуск.\n" +
                            "2. Недостаточно топлива.\n" +
                            "3. Недостаточный заряд АКБ.\n" +
                            "4. Предпусковой отопитель отключен от системы."
                )
            } else {
                null
            },
            FaqQuestion(
                "Мобильное приложение вылетает с ошибкой",
                "Мы постоянно улучшаем мобильное приложение и повышаем стабильность его работы.\n" +
                        "В случае если у вас возникла проблема с работой приложения, обратитесь в службу поддержки.\n" +
                        "Вам зададут несколько вопросов:\n" +
                        "\n" +
                        "1. Номер телефона владельца.\n" +
                        "2. Версия мобильного приложения и платформа (IOS/Android).\n" +
                        "3. При каких условиях произошла ошибка."
            ),
            FaqQuestion(
                "Как подключить автомобиль к двум или более телефонам?",
                "На данный момент подключение автомобиля к двум или более телефонам возможно только при авторизации под одним пользователем. В ближайшем будущем будет реализована функция совместного доступа к автомобилю."
            )
        )



        // filterNotNull removes the null placeholders and keeps the remaining questions in their
        // declared order.
        val questions: List<FaqQuestion> = items.filterNotNull()
        itemAdapter.items = questions
        // This tells the RecyclerView that the whole data set changed, so it rebinds every visible
        // row with the new list.
        itemAdapter.notifyDataSetChanged()

        // The visible contact text and the values in dialPhone and sendEmail are separate
        // literals, so a change to the contact details must be made in each place.
        findViewById<TextView>(R.id.phone_text).text = "+7 000 000 00 00"
        findViewById<TextView>(R.id.phone_text).setOnClickListener(ContactClickListener(0, this))
        findViewById<TextView>(R.id.mail_text).text = "support@abc.example"
        findViewById<TextView>(R.id.mail_text).setOnClickListener(ContactClickListener(1, this))

    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, not only when the activity is first
        // created.
        StringFormatter.trackClassName(this.javaClass, "this.javaClass.simpleName", "Support")
    }

    /**
     * The index selects the action: 0 dials the phone and 1 opens email. Any other value makes a
     * tap do nothing. The listener keeps a reference to the activity for as long as the view holds
     * the listener.
     */
    private class ContactClickListener
        (private val index: Int, private val screen: SupportScreen)
        : View.OnClickListener {
        override fun onClick(view: View) {
            when (index){
                0 -> screen.dialPhone(screen)
                1 -> screen.sendEmail(screen)
            }
        }
    }

    private fun dialPhone(screen: SupportScreen) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so
        // no call permission is needed.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:+7 000 000 00 00"))
        // If no app can handle the intent, the exception is only printed and the user stays on
        // this screen.
        try {
            screen.startActivity(intent)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun sendEmail(screen: SupportScreen) {
        // The bare "mailto:" URI with ACTION_SENDTO limits the choice to email apps. The recipient
        // is passed as an array in EXTRA_EMAIL because that extra takes a list of addresses.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            val email = arrayOf("support@abc.example")
            putExtra(Intent.EXTRA_EMAIL, email)
        }
        // As with dialing, a missing email app only produces a printed stack trace, with no
        // message shown to the user.
        try {
            screen.startActivity(intent)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


}
